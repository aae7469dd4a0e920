/*
 * Checks five extractor factories, each paired by index with the extractor class it should
 * produce. Both createExtractors overloads must return exactly one extractor of that class. The
 * two calls must give different objects, so separate uses never share one extractor.
 */
package extractor.factory;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer2.extractor.ts.PsExtractor;
import com.google.android.exoplayer2.extractor.ts.TsExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

@RunWith(RobolectricTestRunner.class)
public class ExtractorsFactoriesTest {

  @Test
  public void eachFactoryGivesANewExtractorOfItsFormatInBothForms() {
    ExtractorsFactory[] factories = {Ac3ExtractorsFactory.INSTANCE, Ac4ExtractorsFactory.INSTANCE,
        AdtsExtractorsFactory.INSTANCE, PsExtractorsFactory.INSTANCE, TsExtractorsFactory.INSTANCE};
    // This order must match the factories array, since the two arrays are compared index by index.
    Class<?>[] formats = {Ac3Extractor.class, Ac4Extractor.class, AdtsExtractor.class, PsExtractor.class,
        TsExtractor.class};
    for (int i = 0; i < factories.length; i++) {
      Extractor[] first = factories[i].createExtractors();
      // The URI and the empty header map only select the second overload. The test expects the
      // same class whatever they hold.
      Extractor[] second = factories[i].createExtractors(Uri.parse("https://example.com/a"), Collections.emptyMap());
      assertEquals(1, first.length);
      assertEquals(1, second.length);
      assertEquals(formats[i], first[0].getClass());
      assertEquals(formats[i], second[0].getClass());
      // Different instances show that each call builds a new extractor and does not hand back a
      // shared one.
      assertNotSame(first[0], second[0]);
    }
  }
}
