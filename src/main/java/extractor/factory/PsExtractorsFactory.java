/*
 * Supplies a shared singleton whose extractor list holds only a PsExtractor, so media loaded
 * through it is parsed as an MPEG-2 program stream.
 */
package extractor.factory;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.PsExtractor;

import java.util.List;
import java.util.Map;

/**
 * MPEG-2 PS 媒体流解析类
 */
public final class PsExtractorsFactory implements ExtractorsFactory {

  public static final PsExtractorsFactory INSTANCE = new PsExtractorsFactory();

  private PsExtractorsFactory() {}

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // The interface default for this overload returns createExtractors(), so both overloads give
    // the same single extractor.
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }

  @Override
  public Extractor[] createExtractors() {
    return new Extractor[] {new PsExtractor()};
  }

}
