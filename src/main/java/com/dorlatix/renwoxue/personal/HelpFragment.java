/*
 * Shows help content through TermsFragment, supplying only the help API path and title.
 */
package com.dorlatix.renwoxue.personal;

import com.dorlatix.renwoxue.ApiURL;

/**
 * 帮助
 */
public class HelpFragment extends TermsFragment {

    public HelpFragment() {
        mPath = ApiURL.API_HELP;
        mTitle = "帮助";
    }
}
