/*
 * Supplies a shared singleton whose extractor list holds only an AdtsExtractor, so media loaded
 * through it is parsed as an ADTS audio stream.
 */
package extractor.factory;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;

import java.util.List;
import java.util.Map;

/**
 * Adts音频专用 解析类
 */
public final class AdtsExtractorsFactory implements ExtractorsFactory {

  public static final AdtsExtractorsFactory INSTANCE = new AdtsExtractorsFactory();

  private AdtsExtractorsFactory() {}

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // The interface default for this overload returns createExtractors(), so both overloads give
    // the same single extractor.
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }

  @Override
  public Extractor[] createExtractors() {
    return new Extractor[] {new AdtsExtractor()};
  }

}
