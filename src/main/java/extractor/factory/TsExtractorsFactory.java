/*
 * Supplies a shared singleton whose extractor list holds only a TsExtractor, so media loaded
 * through it is parsed as an MPEG-2 transport stream.
 */
package extractor.factory;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;

import java.util.List;
import java.util.Map;

public final class TsExtractorsFactory implements ExtractorsFactory {

  public static final TsExtractorsFactory INSTANCE = new TsExtractorsFactory();

  private TsExtractorsFactory() {}

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }

  /**
   * Each call builds a fresh extractor, because an extractor keeps parsing state for one stream.
   */
  @Override
  public Extractor[] createExtractors() {
    return new Extractor[] {new TsExtractor()};
  }

}
