// Stand-in for the host program's internal error type.
package com.almenix.nfx.util;

public class InternalError extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
