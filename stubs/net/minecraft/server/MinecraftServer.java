// stand-in for Minecraft's MinecraftServer (host program): only its resource manager, which reads data/ from the class path
package net.minecraft.server;

import java.util.Optional;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class MinecraftServer {
    public ResourceManager getResourceManager() {
        return id -> Optional.ofNullable(MinecraftServer.class.getClassLoader()
                .getResource("data/" + id.getNamespace() + "/" + id.getPath())).map(Resource::new);
    }
}
