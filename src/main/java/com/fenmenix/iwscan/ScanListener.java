package com.fenmenix.iwscan;

/**
 * Scanning events listener
 */

public interface ScanListener
{
}
