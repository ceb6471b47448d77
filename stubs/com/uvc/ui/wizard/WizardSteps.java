package com.uvc.ui.wizard;

/**
 * Stand-in for the host messenger's wizard pages (com.uvc), driven by the
 * WizardNavigationBar.
 */
public interface WizardSteps {

    int previousPage(int page);

    int nextPage(int page);

    boolean isLastPage(int page);

    int getPageCount();

    boolean finish();
}
