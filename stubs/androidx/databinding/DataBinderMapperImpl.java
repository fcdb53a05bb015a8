// Stand-in for the androidx.databinding.DataBinderMapperImpl that the data binding compiler
// generates for an app: it collects the app's own mapper (com.samsung.android.game.obrevia).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.samsung.android.game.obrevia.DataBinderMapperImpl());
    }
}
