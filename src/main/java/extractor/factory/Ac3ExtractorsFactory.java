/*
 * Supplies a shared singleton whose extractor list holds only an Ac3Extractor, so media loaded
 * through it is parsed as an AC-3 stream.
 */
package extractor.factory;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;

import java.util.List;
import java.util.Map;

/**
 * Ac3 专用解析类
 */
public final class Ac3ExtractorsFactory implements ExtractorsFactory {

  public static final Ac3ExtractorsFactory INSTANCE = new Ac3ExtractorsFactory();

  private Ac3ExtractorsFactory() {}

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // The interface default for this overload returns createExtractors(), so both overloads give
    // the same single extractor.
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }

  @Override
  public Extractor[] createExtractors() {
    return new Extractor[] {new Ac3Extractor()};
  }

}
