package vdcs.app.page.common;

import vdcs.app.AppActivityWeb;

/** The help page: a web page (title and url from ctl.bundle). */
public class HelpActivity extends AppActivityWeb {
}
