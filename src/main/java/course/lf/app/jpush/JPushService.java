/*
 * Subclasses JPush's JCommonService without adding behaviour of its own.
 */
package course.lf.app.jpush;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {
}
