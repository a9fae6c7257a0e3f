package com.lorvono.fast.junkmaster.ma;

/**
 * Named by an import of AppCleanNotifier, which does not use it.
 */
public class glsigmger {
}
