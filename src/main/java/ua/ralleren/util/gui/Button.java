/*
 * Plain description of a button, holding its label, icon, action listener and tooltip, that
 * GuiUtils.createButton turns into a JButton; any field a constructor does not set stays null.
 */
package ua.ralleren.util.gui;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

public class Button{
	
	private String label = null;
	private String tooltip = null;
	private ActionListener listener;
	private ImageIcon icon = null;

	/**
	 * A label-only button has no listener, so clicking it does nothing.
	 */
	public Button(String label){
		this.label = label;
	}
	
	/**
	 * This is the only constructor that sets a tooltip.
	 */
	public Button(ImageIcon icon, ActionListener listener, String tooltip) {
		this.icon = icon;
		this.listener = listener;
		this.tooltip = tooltip;
	}
	
	public Button(ImageIcon icon, ActionListener listener) {
		this.icon = icon;
		this.listener = listener;
	}
	
	public Button(String label, ActionListener listener) {
		this.label = label;
		this.listener = listener;
	}
	
	public Button(String label, ActionListener listener, ImageIcon icon) {
		this.label = label;
		this.listener = listener;
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public ActionListener getListener() {
		return listener;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public String getTooltip() {
		return tooltip;
	}
	
}
