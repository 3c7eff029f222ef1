/*
 * Stand-in for the FileDrop drag-and-drop helper, which no package registry serves. It holds only
 * what JGPSpeedEvaluator calls, written from that caller, on java.awt.dnd.
 */
package net.iharder.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

/**
 * Makes a component a drop target for files from the desktop and hands each dropped list of
 * files to the listener. Drops of anything else are rejected.
 */
public class FileDrop {

	public interface Listener {
		void filesDropped(File[] files);
	}

	public FileDrop(Component component, final Listener listener) {
		new DropTarget(component, new DropTargetAdapter() {
			public void drop(DropTargetDropEvent event) {
				if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					event.rejectDrop();
					return;
				}
				event.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					listener.filesDropped(files.toArray(new File[0]));
					event.dropComplete(true);
				} catch (Exception e) {
					e.printStackTrace();
					event.dropComplete(false);
				}
			}
		});
	}

}
