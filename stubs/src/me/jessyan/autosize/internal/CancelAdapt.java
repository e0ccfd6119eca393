// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves: marks a screen
// that keeps the system density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
