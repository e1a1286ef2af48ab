package androidx.databinding;

/**
 * The mapper DataBindingUtil creates; it hands every lookup to the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private, so only code in androidx.databinding creates this mapper.
     */
    DataBinderMapperImpl() {
        addMapper(new com.rennonor.vpn.DataBinderMapperImpl());
    }
}
