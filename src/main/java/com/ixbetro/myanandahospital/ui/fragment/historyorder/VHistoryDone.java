package com.ixbetro.myanandahospital.ui.fragment.historyorder;

/**
 * Second tab of the order history: the user's finished appointments (status "S"), badged by
 * whether they were served, one page per request, with pull-to-refresh and load-more as in the
 * first tab.
 */
public final class VHistoryDone extends VHistoryProccess {

    @Override
    protected int type() {
        return 1;
    }

    @Override
    protected String status() {
        return "S";
    }
}
