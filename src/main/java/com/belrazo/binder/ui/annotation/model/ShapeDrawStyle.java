package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tools.
 */
public enum ShapeDrawStyle {
    None, Select, Points, Highlight, Line, ArrowLine, Rect, Ellipse, Text, Image, Eraser, Sign,
    Signature, AudioBubble, VoiceTag, LaserPointer, UserPointer
}
