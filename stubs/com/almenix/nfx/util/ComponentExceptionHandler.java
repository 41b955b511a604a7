// Stand-in for the host program's exception handler for components (a type only).
package com.almenix.nfx.util;

public class ComponentExceptionHandler {
    public ComponentExceptionHandler(java.awt.Component owner) {
    }
}
