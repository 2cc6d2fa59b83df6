// Stand-in for the ImageJ2 gateway (net.imagej:imagej), which no registry reachable here serves.
package net.imagej;

import io.scif.SCIFIO;

import net.imagej.ops.OpService;

import org.scijava.AbstractGateway;
import org.scijava.Context;

/** The gateway: scijava-common's services, plus {@link #op()} and {@link #scifio()}. */
public class ImageJ extends AbstractGateway {

    public ImageJ() {
        super("ImageJ", new Context());
    }

    public OpService op() {
        return get(OpService.class);
    }

    public SCIFIO scifio() {
        return new SCIFIO(context());
    }
}
