// Stand-in for the host program's rectangle type (a type only).
package com.almenix.nfc.api;

public class DRect {
}
