/*
 * Entry point that asks for an account and password in a modal dialog, logs in through an
 * MrimProtocol, then shows a Messager in a 600 by 400 frame.
 */
package ua.ralleren.im.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import ua.ralleren.im.Protocol;
import ua.ralleren.im.mrjm.MrimProtocol;
import ua.ralleren.util.GuiUtils;

public class LoginScreen {

    public static void main(String[] args) {
        JTextField login;
        JPasswordField password;
        // A grid of any number of rows and two columns, so each label string pairs with the field
        // after it.
        JComponent c = GuiUtils.addObjectArray(new JPanel(new GridLayout(0,2)), new Object[] {
            "Электропочта", login = new JTextField(),
            "Пароль", password = new JPasswordField()
        });

        // showMessageDialog blocks until the dialog is closed, so the fields are read only
        // afterwards.
        JOptionPane.showMessageDialog(null, c, "Majl.ru FBI Agent", JOptionPane.PLAIN_MESSAGE);
        
        Protocol protocol = new MrimProtocol();
        protocol.login(login.getText(), password.getText());

        Messager messager = new Messager(protocol);

        JFrame frame = new JFrame("IM");
        frame.setSize(600, 400);
        frame.setLayout(new BorderLayout());
        frame.add(messager.getComponent());
        // Closing the frame ends the process.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

}
