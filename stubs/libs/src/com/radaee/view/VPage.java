/*
 * Stand-in for com.radaee.view.VPage (Radaee PDF, which no registry serves): a page as laid out
 * in the reader, as the reader's listener receives it.
 */
package com.radaee.view;

public class VPage {
}
