// Stand-in for the host program's page layout type (a type only).
package com.almenix.nfc.api;

public class DLayout {
}
