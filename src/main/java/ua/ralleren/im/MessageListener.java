/*
 * Callback through which a Protocol hands over received messages.
 */
package ua.ralleren.im;

public interface MessageListener {

    public void messageRecieved(Message msg);

}
