package com.fenmenix.iwscan;

import java.util.ArrayList;

/**
 * Receives the known cells, newest first, and how many of them were just reported; a null list
 * means out of service.
 */
interface ResultCallback {
    /**
     * Only the first numberOfResults entries were just reported.
     */
    void onResults(ArrayList results, int numberOfResults);
}
