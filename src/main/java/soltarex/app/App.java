/*
 * Declares the app's application type, adding no members to AppCommon.
 */
package soltarex.app;

import vdcs.app.AppCommon;

public class App extends AppCommon{
}
