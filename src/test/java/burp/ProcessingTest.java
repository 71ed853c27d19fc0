/*
 * Runs processors end to end through Settings and Environment. It covers rule order, disabled
 * rules, one processor calling another, the skip sentinel, a missing processor's alert, and
 * loading and saving the properties file. Each test works in a temporary folder that is removed
 * afterwards.
 */
package burp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String process(NamedProcessor processor, String payload) {
        byte[] content = ByteStrings.toBytes(payload);
        return ByteStrings.toText(processor.process(content, content, content));
    }

    // Rules are written in TransformRule.parse's form: enabled.kind.textLength.text dataLength.data start.length.pattern
    @Test
    public void runsEnabledRulesInvokesAnotherAndSkipsOnMatch() {
        // The file none is never created or loaded, so the settings start empty.
        Settings settings = new Environment(folder.getRoot().toPath().resolve("none")).getSettings();
        NamedProcessor first = settings.add("first");
        // second is found by name when first runs.
        settings.add("second").addElement(TransformRule.parse("1.1.0.1.!0.0."));
        first.addElement(TransformRule.parse("0.0.0.1.X0.0."));
        first.addElement(TransformRule.parse("1.11.0.6.second0.0."));
        first.addElement(TransformRule.parse("1.10.0.0.0.0.stop"));
        first.addElement(TransformRule.parse("1.1.0.1.?0.0."));
        // The disabled X rule is skipped, second appends !, the stop rule lets go! through, and
        // the last rule appends ?.
        assertEquals("go!?", process(first, "go"));
        byte[] stop = ByteStrings.toBytes("stop");
        // assertSame, since only the identity of MATCHED means skipped; the ? rule after it never
        // runs.
        assertSame(Sentinels.MATCHED, first.process(stop, stop, stop));
    }

    @Test
    public void invokingAMissingProcessorAlertsAndPassesContentOn() {
        Environment environment = new Environment(folder.getRoot().toPath().resolve("none"));
        NamedProcessor processor = environment.getSettings().add("first");
        processor.addElement(TransformRule.parse("1.11.0.7.missing0.0."));
        // The missing name leaves x as it was and adds exactly one alert.
        assertEquals("x", process(processor, "x"));
        assertEquals(1, environment.getAlerts().getSize());
    }

    @Test
    public void loadsRulesAndSavesNames() throws Exception {
        Path file = folder.getRoot().toPath().resolve("processors.properties");
        // Processor 1 has no rule keys; it must still load and then be saved by name.
        Files.write(file, Arrays.asList("0=first", "0.0=1.0.0.3.abc0.0.", "1=second"));
        Settings settings = new Environment(file).getSettings();
        settings.load();
        assertEquals("abcx", process(settings.find("first"), "x"));

        settings.add("third");
        // Save writes keys 0 to 2, and a fresh Environment reads them back in order.
        settings.save();
        Settings loaded = new Environment(file).getSettings();
        loaded.load();
        assertEquals(Arrays.asList("first", "second", "third"), loaded.getNames());
    }
}
