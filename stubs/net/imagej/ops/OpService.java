// Stand-in for ImageJ Ops (net.imagej:imagej-ops), which no registry reachable here serves.
package net.imagej.ops;

import org.scijava.plugin.Plugin;
import org.scijava.service.AbstractService;
import org.scijava.service.Service;

/** The namespaces of ops that the pipeline calls. */
@Plugin(type = Service.class)
public class OpService extends AbstractService {

    /**
     * Each namespace here is a plain object that runs fixed code, unlike ImageJ Ops, which matches
     * each namespace call to an op plugin at run time.
     */
    private final TransformNamespace transform = new TransformNamespace();
    private final ConvertNamespace convert = new ConvertNamespace();
    private final CreateNamespace create = new CreateNamespace();
    private final CopyNamespace copy = new CopyNamespace();
    private final ImageNamespace image = new ImageNamespace();
    private final LabelingNamespace labeling = new LabelingNamespace();
    private final GeomNamespace geom = new GeomNamespace();

    public TransformNamespace transform() {
        return transform;
    }

    public ConvertNamespace convert() {
        return convert;
    }

    public CreateNamespace create() {
        return create;
    }

    public CopyNamespace copy() {
        return copy;
    }

    public ImageNamespace image() {
        return image;
    }

    public LabelingNamespace labeling() {
        return labeling;
    }

    public GeomNamespace geom() {
        return geom;
    }
}
