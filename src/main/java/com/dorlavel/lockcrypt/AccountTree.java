/*
 * Shows accounts and groups in a Swing tree and lets the user move them by dragging one node onto
 * another, with the tree acting as both drag source and drop target for itself. Each selection
 * change stores the selected node. dragGestureRecognized sends that node as the drag's data, and
 * drop reads it again as the node to move. On a drop, the node under the pointer supplies a path,
 * the moved account or group gets that path as its group, and the frame rebuilds the tree.
 * Selection changes also tell the frame which menu state to show.
 */
package com.dorlavel.lockcrypt;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class AccountTree extends JTree implements DragGestureListener, DragSourceListener, DropTargetListener, TreeSelectionListener {

	/**
	 * Last node selected, or null when nothing is selected. Only valueChanged sets it, and the
	 * drag and drop handlers read it, so a drop moves whatever was selected at that moment.
	 */
	private DefaultMutableTreeNode selectedNode;

	private DragSource dragSource;

	/**
	 * The root given to the constructor, used as the target when a drop lands on no row.
	 */
	private DefaultMutableTreeNode rootNode;
	private MainFrame frame;
	private ResourceBundle bundle;

	/**
	 * Wires the tree to itself: selection events feed selectedNode, and the same object is the
	 * drag gesture, drag source and drop target listener. The frame must already hold its bundle,
	 * because it is read here for later error dialogs.
	 */
	public AccountTree(DefaultMutableTreeNode dmtn, MainFrame mainframe) {
		super(dmtn);
		selectedNode = null;
		dragSource = null;
		frame = mainframe;
		bundle = frame.getBundle();
		rootNode = dmtn;
		addTreeSelectionListener(this);
		dragSource = DragSource.getDefaultDragSource();
		// The recognizer is asked for move only, and its actions are then masked below.
		final DragGestureRecognizer dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
		final int i = dragGestureRecognizer.getSourceActions();
		final int j = 4;
		// Clears the bits of 4 from the recognizer's actions and keeps all others; for example,
		// actions 6 become 2.
		final int k = i & ~j;
		dragGestureRecognizer.setSourceActions(k);
		// The DropTarget constructor attaches itself to this component, so the object need not be
		// kept.
		new DropTarget(this, this);
	}

	public final DefaultMutableTreeNode getSelectedNode() {
		return selectedNode;
	}

	/**
	 * Starts a move drag only when a node is selected. The node is cast to Transferable outside
	 * the try, so any node type in the tree must implement it. If startDrag fails, the drag simply
	 * does not begin.
	 */
	@Override
	public final void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
		if (selectedNode != null) {
			final Transferable transferable = (Transferable) selectedNode;
			final Cursor cursor = DragSource.DefaultMoveDrop;
			try {
				dragSource.startDrag(dragGestureEvent, cursor,
						transferable, this);
			} catch (Exception e) {
				// Swallow the Exception and provide no error
				return;
			}
		}
	}

	/**
	 * Moves the selected node, not the dragged data, and the node's type decides how the target
	 * path is found. For example, dropping an account on a group sets the account's group to that
	 * group's item path, and dropping on empty space targets the root. The drop is always reported
	 * complete and the tree refreshed, even after an error dialog.
	 */
	@Override
	public final void drop(DropTargetDropEvent dropTargetDropEvent) {
		final Point dropPoint = dropTargetDropEvent.getLocation();
		final TreePath treePath = getPathForLocation(dropPoint.x, dropPoint.y);
		final DefaultMutableTreeNode dropNode = selectedNode;
		final DefaultMutableTreeNode insertNode;
		// A drop below the last row or outside any row hits no path, so the root becomes the
		// target.
		if (treePath == null) {
			insertNode = rootNode;
		} else {
			insertNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
		}
		String path = null;
		// Accounts and groups are the source types; an account, a group or the root can be the target
		if (dropNode instanceof Account) {
			final Account account = (Account) selectedNode;
			if (insertNode instanceof Account) {
				path = ((Account) insertNode).getItemPath();
			} else if (insertNode instanceof AccountGroup) {
				path = ((AccountGroup) insertNode).getItemPath();
			} else if (insertNode.isRoot()) {
				// An account dropped on the root gets a fixed top-level string as its group, not
				// the root's text.
				path = "LockCrypt";
			} else {
				MessageFormat cantMoveFormat = new MessageFormat(bundle.getString("ERR_MOVINGGROUPS"));
				JOptionPane.showMessageDialog(this, bundle.getString("ERROR") + "#201: " + cantMoveFormat.format(new Object[] { "1" }), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			}
			account.setGroup(path);
			dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_MOVE);
		} else if (dropNode instanceof AccountGroup) {
			final AccountGroup group = (AccountGroup) selectedNode;
			if (insertNode instanceof Account) {
				path = ((Account) insertNode).getItemPath();
			} else if (insertNode instanceof AccountGroup) {
				path = ((AccountGroup) insertNode).getItemPath();
			} else if (insertNode.isRoot()) {
				// For a group dropped on the root, the root's own text is the path.
				path = rootNode.toString();
			} else {
				MessageFormat cantMoveFormat = new MessageFormat(bundle.getString("ERR_MOVINGGROUPS"));
				JOptionPane.showMessageDialog(this, bundle.getString("ERROR") + "#202: " + cantMoveFormat.format(new Object[] { "2" }), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			}
			// isNodeDescendant counts the group itself, so a group dropped on itself or on one of
			// its descendants keeps its place, which prevents a cycle. The drop is accepted either
			// way.
			if (!group.isNodeDescendant(insertNode)) group.setGroup(path);
			dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_MOVE);
		} else {
			// Any other selected node, or none, cannot be moved. The drop is not accepted, but it
			// is still completed below.
			MessageFormat cantMoveFormat = new MessageFormat(bundle.getString("ERR_MOVINGGROUPS"));
			JOptionPane.showMessageDialog(this, bundle.getString("ERROR") + "#203: " + cantMoveFormat.format(new Object[] { "3" }), bundle.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		}
		dropTargetDropEvent.getDropTargetContext().dropComplete(true);
		// Rebuilding the tree from the frame makes the changed group paths visible.
		frame.refreshTree();
	}

	/**
	 * The remaining drag source and drop target callbacks need no action.
	 */
	@Override
	public final void dragDropEnd(DragSourceDropEvent dragSourceDropEvent) {
	}

	@Override
	public final void dragEnter(DragSourceDragEvent dragSourceDragEvent) {
	}

	@Override
	public final void dragOver(DragSourceDragEvent dragSourceDragEvent) {
	}

	@Override
	public final void dropActionChanged(DragSourceDragEvent dragSourceDragEvent) {
	}

	@Override
	public final void dragExit(DragSourceEvent dragSourceEvent) {
	}

	@Override
	public final void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
	}

	@Override
	public final void dragExit(DropTargetEvent dropTargetEvent) {
	}

	@Override
	public final void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
	}

	/**
	 * Accepting every drag-over as a move lets the drop land on any row or on empty space.
	 */
	@Override
	public final void dragOver(DropTargetDragEvent dropTargetDragEvent) {
		dropTargetDragEvent.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	/**
	 * With a node selected and a master password set, the frame handles the node. Otherwise the
	 * menus are set to state 0, which also covers a cleared selection.
	 */
	@Override
	public final void valueChanged(TreeSelectionEvent treeSelectionEvent) {
		selectedNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();

		treeSelectionEvent.getNewLeadSelectionPath();
		if (selectedNode != null && frame.masterPassword != null) {
			frame.onTreeSelection(selectedNode);
		} else {
			frame.setMenuState(0);
		}
	}
}
