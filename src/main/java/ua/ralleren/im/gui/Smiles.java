/*
 * Smiley name-to-icon map; ChatWindow builds its smile button only when one is given.
 */
package ua.ralleren.im.gui;

import java.util.Map;

import javax.swing.ImageIcon;

public class Smiles {

    Map<String, ImageIcon> smileys;

}
