/*
 * A JButton that works as a drop-down list: clicking it shows a popup menu under the button with
 * one item per entry, and choosing an item makes that entry the selection and the button text. The
 * popup is rebuilt from the items list after each change, so menu positions match list indexes,
 * and SelectAction relies on this to map a clicked menu item back to its entry. The selection is
 * stored as the object itself, and its index is looked up on each request.
 */
package ua.ralleren.util.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class JDropList extends JButton {

	private JPopupMenu menu;

	private List<Object> items = new ArrayList<Object>();

	private Object selectedItem;

	private ActionListener listener = new SelectAction();
	
	public JDropList(){
		this.setMargin(new Insets(0, 0, 0, 0));
		this.setOpaque(true);
		this.setBackground(Color.WHITE);
		this.setContentAreaFilled(false);
		this.setFocusPainted(false);
		this.addActionListener(new DropAction());
	}
	
	public JDropList(List<Object> items){
		this();
		// The given list is used directly, not copied, and nothing is selected until
		// setSelectedItem is called.
		this.items = items;
		this.rebuildMenu();
	}

	private void rebuildMenu(){
		this.menu = new JPopupMenu();
		for(Object o : this.items){
			// Each entry is shown by its toString text, and every menu item shares one
			// SelectAction listener.
			JMenuItem item = new JMenuItem(o.toString());
			item.addActionListener(this.listener);
			menu.add(item);
		}
	}
	
	/**
	 * Removing the selected entry leaves selectedItem and the button text unchanged, so
	 * getSelectedItemIndex then returns -1.
	 */
	public void remove(Object o){
		this.items.remove(o);
		this.rebuildMenu();
	}
	
	public void addItem(Object o){
		this.items.add(o);
		// The first entry added to an empty list becomes the selection; later additions leave the
		// selection as it is.
		if(this.items.size() == 1){
			this.setSelectedItem(o);
		}
		this.rebuildMenu();
	}
	
	public void setSelectedItem(Object o){
		// Selecting an object that is not in the list appends it first, so it gains a menu item.
		if(!this.items.contains(o)){
			this.items.add(o);
			this.rebuildMenu();
		}
		this.setText(o.toString());
		this.selectedItem = o;
	}
	
	public void setSelectedItemIndex(int i){
		this.setSelectedItem(this.items.get(i));
	}
	
	public int getSelectedItemIndex(){
		// With equal duplicate entries this gives the first one's index, and -1 when nothing is
		// selected.
		return this.items.indexOf(this.selectedItem);
	}
	
	public Object getSelectedItem(){
		return this.selectedItem;
	}
	
	/**
	 * The selection and button text survive clearing.
	 */
	public void clearItems(){
		this.items.clear();
		this.rebuildMenu();
	}
	
	public boolean addItems(Collection<? extends Object> c){
		boolean changed = this.items.addAll(c);
		this.rebuildMenu();
		return changed;
	}
	
	public void drop(){
		if(this.menu != null){
			// Opens at the button's left edge, just below its bottom.
			this.menu.show(this, 0, this.getHeight());
		}
	}
	
	class SelectAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e){
			// The clicked item's position in the popup equals its list index, because rebuildMenu
			// adds one item per entry in list order and nothing else.
			int i = menu.getComponentIndex((JMenuItem)e.getSource());
			setSelectedItem(items.get(i));
		}
	}

	class DropAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e){
			drop();
		}
	}

	/**
	 * Demo with three entries, the first selected automatically, and a button that shows the
	 * current selected index when clicked.
	 */
	public static void main(String[] args) {
		final JDropList dropList = new JDropList();
		dropList.addItem("бла");
		dropList.addItem("тыц");
		dropList.addItem(123);
		final JButton button = new JButton("Index: ");
		button.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				button.setText("Index: " + dropList.getSelectedItemIndex());
			}
		});	
		JPanel panel = new JPanel(new GridLayout(1, 3));
		panel.add(button);
		panel.add(dropList);
		panel.add(new JButton("dumb"));
		JFrame frame = new JFrame("Test");
		frame.setSize(500, 500);
		frame.setLayout(new BorderLayout());
		frame.add("North", panel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
	
}
