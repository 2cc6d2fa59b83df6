// Plain stand-in for the label editor's BigDataViewer overlay (sc.fiji:labeleditor), part of a
// renderer that no registry reachable here serves and that is not rebuilt: it draws nothing.
package sc.fiji.labeleditor.plugin.interfaces.bdv;

import bdv.util.BdvHandle;

public class LabelEditorOverlay {

    public LabelEditorOverlay(final BdvHandle handle) {
    }

    /** Nothing to refresh: this overlay draws nothing. */
    public void update() {
    }
}
