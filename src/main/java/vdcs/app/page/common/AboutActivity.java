package vdcs.app.page.common;

import vdcs.app.AppActivityWeb;

/** The about page: a web page (title and url from ctl.bundle). */
public class AboutActivity extends AppActivityWeb {
}
