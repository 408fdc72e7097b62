/*
 * Stand-in for com.radaee.view.PDFLayout (Radaee PDF, which no registry serves): the layout of
 * a document's pages, as the reader's listener receives it.
 */
package com.radaee.view;

public class PDFLayout {
}
