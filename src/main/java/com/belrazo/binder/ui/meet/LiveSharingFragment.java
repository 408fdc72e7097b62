package com.belrazo.binder.ui.meet;

/** The sharing area of the meet screen: the shared page or screen with its annotation tools. */
public class LiveSharingFragment extends AbsLiveSharingFragment {
}
