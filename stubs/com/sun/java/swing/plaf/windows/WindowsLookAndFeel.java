/*
 * STAND-IN for the Windows look and feel, which only Windows JDKs carry. Here the Swing dialogs
 * keep the cross-platform look.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
