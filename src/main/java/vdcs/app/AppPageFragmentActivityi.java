package vdcs.app;

/** AppPageFragmentActivity's page API. */
public abstract class AppPageFragmentActivityi extends AppPageFragmentActivity {
}
