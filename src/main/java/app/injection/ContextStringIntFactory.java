/*
 * Builds LoaderConfig objects for the Provider interface. Each get() reads the three ValueProvider
 * fields afresh and passes their values, in constructor order, to LoaderConfig. create wraps
 * providers in a factory, while newInstance builds a LoaderConfig straight from plain values.
 */
package app.injection;

import android.content.Context;

import app.di.Provider;
import app.provider.ValueProvider;

public final class ContextStringIntFactory implements Provider<LoaderConfig> {
   public final ValueProvider<Context> contextProvider;
   public final ValueProvider<String> stringProvider;
   public final ValueProvider<Integer> intProvider;

   public ContextStringIntFactory(ValueProvider<Context> contextProvider, ValueProvider<String> stringProvider, ValueProvider<Integer> intProvider) {
      this.contextProvider = contextProvider;
      this.stringProvider = stringProvider;
      this.intProvider = intProvider;
   }

   public static ContextStringIntFactory create(ValueProvider<Context> contextProvider, ValueProvider<String> stringProvider, ValueProvider<Integer> intProvider) {
      return new ContextStringIntFactory(contextProvider, stringProvider, intProvider);
   }

   public static LoaderConfig newInstance(Context context, String value, int number) {
      return new LoaderConfig(context, value, number);
   }

   @Override
   public LoaderConfig get() {
      // The Integer from intProvider is auto-unboxed into newInstance's int parameter, so a null
      // Integer throws NullPointerException here.
      return newInstance(this.contextProvider.get(), this.stringProvider.get(), this.intProvider.get());
   }
}
