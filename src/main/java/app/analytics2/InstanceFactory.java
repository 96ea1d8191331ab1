/*
 * Kotlin function object passed to LazyKt.lazy for instanceLazy; invoke() returns the logger held
 * by AnalyticsLogger.InstanceHolder, which initializes that class on first use.
 */
package app.analytics2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InstanceFactory extends Lambda<AnalyticsLogger> implements Function0<AnalyticsLogger> {
    public static final InstanceFactory INSTANCE = new InstanceFactory();

    InstanceFactory() {
        super(0);
    }

    @Override
    public final AnalyticsLogger invoke() {
        return AnalyticsLogger.InstanceHolder.INSTANCE.getAnalytics();
    }
}
