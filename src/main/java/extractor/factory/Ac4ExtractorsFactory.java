/*
 * Supplies a shared singleton whose extractor list holds only an Ac4Extractor, so media loaded
 * through it is parsed as an AC-4 stream.
 */
package extractor.factory;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor;

import java.util.List;
import java.util.Map;

/**
 * Ac4 专用 分离提取器
 */
public final class Ac4ExtractorsFactory implements ExtractorsFactory {

  public static final Ac4ExtractorsFactory INSTANCE = new Ac4ExtractorsFactory();

  private Ac4ExtractorsFactory() {}

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // The interface default for this overload returns createExtractors(), so both overloads give
    // the same single extractor.
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }

  @Override
  public Extractor[] createExtractors() {
    return new Extractor[] {new Ac4Extractor()};
  }

}
