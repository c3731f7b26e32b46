package com.ti.et.sda;

/**
 * The calling application's window that activation dialogs belong to.
 */
public interface SDAParentWindow {
}
