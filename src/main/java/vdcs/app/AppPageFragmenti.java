package vdcs.app;

/** AppPageFragment's page API. */
public abstract class AppPageFragmenti extends AppPageFragment {
}
