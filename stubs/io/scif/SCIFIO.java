// Stand-in for the SCIFIO gateway (io.scif:scifio), which no registry reachable here serves.
package io.scif;

import org.scijava.Context;
import org.scijava.io.IOService;

/** Gives access to the context's IOService, the one that ImageJ.io() returns too. */
public class SCIFIO {

    private final Context context;

    public SCIFIO(final Context context) {
        this.context = context;
    }

    public IOService io() {
        return context.service(IOService.class);
    }
}
