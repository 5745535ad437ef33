package com.baidu.navisdk.ui.routeguide.subview;

/** Stand-in for the Baidu navigation SDK's subview listener: subviews keep it; the stand-in's subviews have nothing to tell it. */
public interface b {
}
