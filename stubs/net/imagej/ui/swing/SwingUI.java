// Stand-in for ImageJ's Swing user interface (net.imagej:imagej-ui-swing), which no registry
// reachable here serves: shows images in ImageJ 1.x windows.
package net.imagej.ui.swing;

import io.scif.img.ImagePlusConverter;

import net.imglib2.RandomAccessibleInterval;
import net.imglib2.roi.labeling.ImgLabeling;
import net.imglib2.type.numeric.RealType;

import org.scijava.Priority;
import org.scijava.display.Display;
import org.scijava.plugin.Plugin;
import org.scijava.ui.AbstractUserInterface;
import org.scijava.ui.DialogPrompt;
import org.scijava.ui.UserInterface;
import org.scijava.ui.viewer.DisplayWindow;

import sc.fiji.labeleditor.core.model.LabelEditorModel;

@Plugin(type = UserInterface.class, name = SwingUI.NAME, priority = Priority.HIGH)
public class SwingUI extends AbstractUserInterface {

    public static final String NAME = "swing";

    /**
     * Opens an image window titled with the name: for real-valued images, labelings (their index
     * image) and label editor models (their labeling's index image); anything else is logged.
     */
    @Override
    public void show(final String name, final Object object) {
        Object shown = object instanceof LabelEditorModel ? ((LabelEditorModel<?>) object).labeling() : object;
        shown = shown instanceof ImgLabeling ? ((ImgLabeling<?, ?>) shown).getIndexImg() : shown;
        if (shown instanceof RandomAccessibleInterval && ((RandomAccessibleInterval<?>) shown).getType() instanceof RealType)
            ImagePlusConverter.toImagePlus((RandomAccessibleInterval<?>) shown, name == null ? "image" : name).show();
        else
            log().info(name + " = " + object);
    }

    @Override
    public DisplayWindow createDisplayWindow(final Display<?> display) {
        // Null in this stub; ImageJ's Swing UI creates a window for the display here.
        return null;
    }

    @Override
    public DialogPrompt dialogPrompt(final String message, final String title, final DialogPrompt.MessageType messageType,
            final DialogPrompt.OptionType optionType) {
        // Null in this stub, unlike ImageJ's Swing UI, which builds a dialog prompt.
        return null;
    }

    @Override
    public void showContextMenu(final String menuRoot, final Display<?> display, final int x, final int y) {
    }

    @Override
    public boolean requiresEDT() {
        return false;
    }
}
