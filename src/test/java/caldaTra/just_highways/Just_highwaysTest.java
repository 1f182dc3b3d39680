/*
 * Checks what loading the mod through HighwayExample.loadMod into an empty temporary game
 * directory leaves behind. The container ends up with exactly one config, of type COMMON and
 * backed by Config.SPEC. That config's TOML file exists under config/, and the feature registered
 * under the mod's highway id has the type HighwayFeature.
 */
package caldaTra.just_highways;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

import caldaTra.just_highways.example.HighwayExample;
import caldaTra.just_highways.worldgen.HighwayFeature;

class Just_highwaysTest {
    @Test
    void loadedModHoldsCommonConfigAndHighwayFeature(@TempDir Path gameDir) throws IOException {
        ModContainer container = new ModContainer(Just_highways.MODID);
        Feature<?> feature = HighwayExample.loadMod(gameDir, container);

        assertEquals(1, container.getConfigs().size());
        ModConfig config = container.getConfigs().get(0);
        assertEquals(ModConfig.Type.COMMON, config.getType());
        assertSame(Config.SPEC, config.getSpec());
        // The temporary directory starts empty, so this expects loading the spec to create the
        // file under config/ with the config's file name.
        assertTrue(Files.exists(gameDir.resolve("config/just_highways-common.toml")));
        assertInstanceOf(HighwayFeature.class, feature);
    }
}
