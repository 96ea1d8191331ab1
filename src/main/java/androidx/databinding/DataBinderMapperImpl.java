package androidx.databinding;

/**
 * What the Android Gradle plugin generates in each app: DataBindingUtil instantiates this class by
 * name, and it is in no AAR. It chains the app's own mapper and the adapters library's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        addMapper(new com.jalrerel.hqxlivestream.DataBinderMapperImpl());
    }
}
