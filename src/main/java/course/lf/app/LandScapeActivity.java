package course.lf.app;

/**
 * The same Weex page as WXPageActivity, held in landscape by the manifest.
 */
public class LandScapeActivity extends WXPageActivity {
}
