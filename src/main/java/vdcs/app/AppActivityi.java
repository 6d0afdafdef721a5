package vdcs.app;

/** The page base of the full-screen pages: AppActivity's page API. */
public abstract class AppActivityi extends AppActivity {
}
