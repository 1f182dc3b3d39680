/*
 * Defines the mod's configuration schema with NeoForge's ModConfigSpec and hands each load of it
 * to the highway generator. A static initializer builds the schema in five nested sections: grid,
 * topology, tunnels, supports and variants. It assigns each public handle as it goes, then freezes
 * the whole schema into SPEC. Other code reads current values through these handles. The onLoad
 * listener calls HighwayFeature.applyConfig whenever this spec's values are loaded or reloaded, so
 * the generator can pick up the new settings.
 */
package caldaTra.just_highways;

import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import caldaTra.just_highways.worldgen.HighwayFeature;

@EventBusSubscriber(modid = "just_highways", bus = EventBusSubscriber.Bus.MOD)
public class Config {
    /**
     * Used only while the static block runs. Each push/pop pair nests keys under a section name,
     * so "gridSpacing" is stored as grid.gridSpacing in the config file. Static initializers run
     * in textual order, so this builder exists before the static block below uses it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ===== Сетка и геометрия =====

    public static final ModConfigSpec.IntValue GRID_SPACING;
    /**
     * Each handle is a view onto the spec, not a copy of the value; callers should call get() at
     * the moment they need the value, so that a reload is seen instead of a value cached at
     * startup.
     */
    public static final ModConfigSpec.IntValue CELL_SIZE;
    public static final ModConfigSpec.IntValue ROAD_WIDTH;
    /**
     * The accepted range of -64 to 320 is enforced by the spec below; nothing here relates it to
     * the actual world height.
     */
    public static final ModConfigSpec.IntValue ROAD_HEIGHT;

    // ===== Топология дороги =====

    public static final ModConfigSpec.DoubleValue EDGE_CONNECT_PROBABILITY;
    /**
     * Bounded 0 to 4 because a grid node has four neighbors; 0 disables the forced-edge minimum
     * entirely.
     */
    public static final ModConfigSpec.IntValue MIN_NODE_DEGREE;
    /**
     * Kept separate from EDGE_CONNECT_PROBABILITY: one roll decides whether a node takes part, the
     * other decides edge density among nodes that do.
     */
    public static final ModConfigSpec.DoubleValue NODE_ACTIVE_PROBABILITY;
    /**
     * Список id биомов (напр. "minecraft:plains"), в которых генерация сети
     * полностью запрещена -- ни один участок дороги там не появляется.
     *
     * Применение: ребро между двумя соседними сеточными узлами разбивается на
     * {@code gridSpacing / cellSize} элементарных сегментов; как только хотя бы
     * один из них оказывается в запрещённом биоме, ребро удаляется ЦЕЛИКОМ (не
     * только этот сегмент) -- точно так же, как оно бы не появилось по
     * {@code edgeConnectProbability}, так что и "страховку" {@code minNodeDegree}
     * оно не получит. Форма узла (перекрёсток/T/поворот/прямой) после этого
     * пересчитывается уже по оставшимся рёбрам -- четырёхстороннее "+" с одним
     * запрещённым плечом честно превращается в Т-образное или угловое.
     *
     * Пустой список = ограничение выключено полностью.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_BIOMES;

    // ===== Тоннели =====

    public static final ModConfigSpec.IntValue TUNNEL_TRIGGER_MIN_POINTS;
    public static final ModConfigSpec.IntValue INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER;
    /**
     * All tunnel and reference names are plain strings accepted by define() without checks; a name
     * with no matching .nbt file is not rejected by this spec.
     */
    public static final ModConfigSpec.ConfigValue<String> STRAIGHT_TUNNEL_VARIANT;
    public static final ModConfigSpec.ConfigValue<String> INTERSECTION_TUNNEL_VARIANT;
    public static final ModConfigSpec.ConfigValue<String> T_TUNNEL_VARIANT;
    public static final ModConfigSpec.ConfigValue<String> CORNER_TUNNEL_VARIANT;
    /**
     * The two reference names are only looked up for their bounding box, so they must name
     * structures that always exist, whatever the weighted pools below contain.
     */
    public static final ModConfigSpec.ConfigValue<String> STRAIGHT_REFERENCE_VARIANT;
    public static final ModConfigSpec.ConfigValue<String> INTERSECTION_REFERENCE_VARIANT;

    // ===== Опоры =====

    public static final ModConfigSpec.IntValue PILLAR_SIZE;
    public static final ModConfigSpec.IntValue STRAIGHT_EDGE_INSET;
    /**
     * Integer list whose validator only checks the element type; values are not range-checked
     * against cellSize here.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> STRAIGHT_SUPPORT_OFFSETS;
    public static final ModConfigSpec.ConfigValue<String> SUPPORT_ANDESITE_BLOCK;
    public static final ModConfigSpec.ConfigValue<String> SUPPORT_POLISHED_ANDESITE_BLOCK;
    public static final ModConfigSpec.ConfigValue<String> SUPPORT_UNDERWATER_BLOCK;
    public static final ModConfigSpec.ConfigValue<String> SUPPORT_WALL_BLOCK;
    /**
     * The four weight handles form two independent picks: polished vs plain andesite, and solid
     * block vs wall.
     */
    public static final ModConfigSpec.IntValue SUPPORT_POLISHED_WEIGHT;
    /**
     * Minimum of 1 keeps the total from being zero.
     */
    public static final ModConfigSpec.IntValue SUPPORT_TOTAL_WEIGHT;
    public static final ModConfigSpec.IntValue SUPPORT_WALL_WEIGHT;
    public static final ModConfigSpec.IntValue SUPPORT_WALL_TOTAL_WEIGHT;

    // ===== Варианты структур (всё настраивается) =====

    public static final ModConfigSpec.ConfigValue<List<? extends String>> STRAIGHT_VARIANTS;
    /**
     * Each variant list holds "name:weight" strings; the validator only checks that each element
     * is a String, so the format is not checked at this stage.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> INTERSECTION_VARIANTS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> T_VARIANTS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CORNER_VARIANTS;

    /**
     * Assigned last in the static block, after every define and pop; it is the identity onLoad
     * compares against.
     */
    public static final ModConfigSpec SPEC;

    /**
     * ModConfigEvent is the parent of both the loading and the reloading events, so this one
     * listener runs on the first load and on every later reload.
     */
    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // The event is raised for each config file the mod registers, so comparing the spec by
        // reference skips events that belong to any other config.
        if (event.getConfig().getSpec() != SPEC) return;
        // Runs only after the spec's values are in place, so the generator reads settings that are
        // valid for this load.
        HighwayFeature.applyConfig();
    }

    static {
        // Strings passed to comment() just before push() become the comment of the section itself
        // in the generated file.
        BUILDER.comment("Grid & geometry",
                "Controls the size and layout of the global road grid the mod is built on.")
                .push("grid");

        // defineInRange makes the spec replace any file value outside min..max with the default
        // when it corrects the file. With the defaults, 512 / 32 gives 16 cells between
        // neighboring nodes.
        GRID_SPACING = BUILDER
                .comment(
                        "Distance, in blocks, between two neighboring grid nodes (intersections / T-junctions /",
                        "corners / straight crossings). This is the main knob for how DENSE the whole highway",
                        "network is on the map: smaller values mean nodes are closer together.",
                        "IMPORTANT: must be an exact multiple of 'cellSize' below, otherwise grid lines will never",
                        "line up with generated chunks and the feature will silently place no roads at all.")
                .defineInRange("gridSpacing", 512, 32, 100000);

        // Allowed range 8 to 128, default 32, the footprint named in the comment below.
        CELL_SIZE = BUILDER
                .comment(
                        "Size, in blocks, of a single grid cell. This is also the length of one straight road",
                        "segment and MUST match the X/Z footprint that the bundled .nbt structures were built at",
                        "(32x32 for intersection/T/corner structures, 32x16 for straight segments).",
                        "Only change this if you also rebuild every structure in",
                        "data/just_highways/structures/ at the new size -- otherwise structures will be cut off,",
                        "overlap, or fail to place correctly.")
                .defineInRange("cellSize", 32, 8, 128);

        // Worked example with the defaults: roadOffset = (32 - 16) / 2 = 8, so the lane covers
        // blocks 8 to 23 inside each 32-block cell. The range allows up to 128, but the cellSize
        // limit is not enforced by the spec.
        ROAD_WIDTH = BUILDER
                .comment(
                        "Width, in blocks, of the actual road lane baked into the structures. The lane is",
                        "automatically centered inside a cell: roadOffset = (cellSize - roadWidth) / 2.",
                        "Must be <= cellSize and match the lane width used inside the .nbt structures, or the",
                        "straight segments will no longer line up with the lane inside intersection/T/corner",
                        "structures.")
                .defineInRange("roadWidth", 16, 1, 128);

        // Default 70, range -64 to 320.
        ROAD_HEIGHT = BUILDER
                .comment(
                        "Fixed world Y level at which every road structure is anchored. Terrain height is",
                        "currently NOT taken into account for the road deck itself (flat 'test mode') -- only",
                        "the support pillars underneath adapt to the terrain below this Y.")
                .defineInRange("roadHeight", 70, -64, 320);

        // Closes "grid"; every push is matched by a pop so that the next section starts at the
        // root again.
        BUILDER.pop();

        // The topology section groups the three values that decide which nodes and edges exist,
        // plus the biome filter that can remove edges afterwards.
        BUILDER.comment("Network topology",
                "How often grid nodes/edges exist and how connected the resulting network is.",
                "See the HighwayFeature class comment (Java source) for the full algorithm explanation.")
                .push("topology");

        // Accepted range 0.0 to 1.0 with default 0.67; the shape percentages in the comment below
        // are for 0.5, not for this default.
        EDGE_CONNECT_PROBABILITY = BUILDER
                .comment(
                        "Base chance, in [0.0, 1.0], that an edge between two neighboring ACTIVE grid nodes",
                        "exists, before the minNodeDegree minimum is enforced. At 0.5 the shapes of active",
                        "nodes come out roughly as: ~69% degree-2 (straight-through or corner, corners being",
                        "twice as common as straight-throughs), ~25% T-junctions, ~6% full intersections.",
                        "This only affects density WITHIN already-active nodes -- to control how many nodes",
                        "participate in the network at all, use nodeActiveProbability below instead.")
                .defineInRange("edgeConnectProbability", 0.67, 0.0, 1.0);

        // Worked example at the default of 2: an active node left with one edge after the
        // probability rolls is given a second one.
        MIN_NODE_DEGREE = BUILDER
                .comment(
                        "Guaranteed minimum number of connections (0-4) on every ACTIVE grid node (see",
                        "nodeActiveProbability). At 2, dead ends among active nodes are impossible: every",
                        "active node forces itself enough extra edges to reach this minimum.")
                .defineInRange("minNodeDegree", 2, 0, 4);

        // At the default of 0.81, roughly 81 of every 100 nodes are active; at 0.0 only forced
        // connections from neighbors could reach a node.
        NODE_ACTIVE_PROBABILITY = BUILDER
                .comment(
                        "Fraction, in [0.0, 1.0], of grid nodes that participate in the network at all.",
                        "A node that fails this roll never wants or forces any edge on its own -- it becomes a",
                        "'hole' in the grid (no node structure, no road reaching it), unless a neighboring node",
                        "was forced to stretch a connection to it anyway to satisfy its own minNodeDegree.",
                        "1.0 = every node is active (a fully connected grid). Lower values make the network",
                        "itself sparser/patchier, independent of edgeConnectProbability.")
                .defineInRange("nodeActiveProbability", 0.81, 0.0, 1.0);

        // Worked example with the defaults: an edge spans 512 / 32 = 16 segments, and a single
        // segment lane center in an excluded biome drops all 16. The default List.of() leaves the
        // filter off. Biome ids are only type-checked here, not looked up.
        EXCLUDED_BIOMES = BUILDER
                .comment(
                        "Biome ids (e.g. 'minecraft:plains') in which the highway network must never appear.",
                        "An edge between two grid nodes is made up of gridSpacing / cellSize straight segments;",
                        "if ANY of those segments has its road-lane center in one of these biomes, the WHOLE",
                        "edge is dropped -- not just that one segment -- exactly as if it had failed the",
                        "edgeConnectProbability roll (and it is also never used to satisfy minNodeDegree).",
                        "Node shapes (intersection/T-junction/corner/straight-through) are then recomputed from",
                        "whatever edges remain, so removing an edge here can turn a 4-way crossing into a",
                        "T-junction or a T-junction into a corner. Leave this list empty to disable the",
                        "restriction entirely.")
                .defineList("excludedBiomes",
                        List.of(),
                        o -> o instanceof String);

        // Closes "topology".
        BUILDER.pop();

        // Tunnel values choose between surface and underground structures; the reference variants
        // only supply the measured box.
        BUILDER.comment("Tunnels",
                "When a road segment/node is placed as its underground variant instead of the surface",
                "one, and which structures those tunnel variants use.")
                .push("tunnels");

        // Range 1 to 5 matches the five sampled points. Worked example at the default of 2: one
        // solid corner alone keeps the surface variant, two solid corners switch to the tunnel,
        // and a solid center alone also switches.
        TUNNEL_TRIGGER_MIN_POINTS = BUILDER
                .comment(
                        "A cell's own ceiling check samples 5 points right above the structure's bounding box",
                        "(4 top corners + center). A tunnel variant is used if a solid block is found in at",
                        "least this many of the 5 points, OR is found at the center point alone (even if it's",
                        "the only one).")
                .defineInRange("tunnelTriggerMinPoints", 2, 1, 5);

        // Range 0 to 4. Worked example at the default of 2: a node whose own check stays clear
        // still becomes a tunnel when two of its four neighboring straights are tunnels.
        INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER = BUILDER
                .comment(
                        "An intersection/T/corner node also becomes a tunnel if at least this many of its 4",
                        "neighboring straight segments are (independently) tunnels themselves, even if the",
                        "node's own ceiling check didn't trigger.")
                .defineInRange("intersectionNeighborTunnelTrigger", 2, 0, 4);

        // Used in place of the weighted pick, not added to it, so its weight in straightVariants
        // does not matter.
        STRAIGHT_TUNNEL_VARIANT = BUILDER
                .comment(
                        "Structure (data/just_highways/structures/<name>.nbt) used for a straight segment",
                        "when a tunnel is needed instead of the normal weighted pick from straightVariants below.")
                .define("straightTunnelVariant", "highway_straight_tunnel");

        // Used only for four-way nodes; T and corner nodes have their own tunnel names below.
        INTERSECTION_TUNNEL_VARIANT = BUILDER
                .comment("Structure used for a full 4-way intersection node when a tunnel is needed.")
                .define("intersectionTunnelVariant", "highway_intersection_tunnel");

        T_TUNNEL_VARIANT = BUILDER
                .comment(
                        "Structure used for a T-junction node when a tunnel is needed.",
                        "Must share the same footprint and reference orientation as the normal T structure.")
                .define("tTunnelVariant", "highway_t_tunnel");

        CORNER_TUNNEL_VARIANT = BUILDER
                .comment(
                        "Structure used for a corner node when a tunnel is needed.",
                        "Must share the same footprint and reference orientation as the normal corner structure.")
                .define("cornerTunnelVariant", "highway_corner_tunnel");

        // Measurement only; changing straightVariants never moves the box this check uses.
        STRAIGHT_REFERENCE_VARIANT = BUILDER
                .comment(
                        "Structure used ONLY to measure the bounding box for the straight-segment ceiling check",
                        "(see tunnelTriggerMinPoints). The structure itself is never placed for this purpose --",
                        "this must be a structure that always exists, independent of which weighted variant from",
                        "straightVariants would actually be picked.")
                .define("straightReferenceVariant", "highway_straight");

        INTERSECTION_REFERENCE_VARIANT = BUILDER
                .comment(
                        "Same as straightReferenceVariant, but for intersection/T/corner nodes (they all",
                        "share one footprint, so one reference structure covers all three shapes).")
                .define("intersectionReferenceVariant", "highway_intersection");

        // Closes "tunnels".
        BUILDER.pop();

        // The supports section sets pillar geometry first, then block ids, then the two weight
        // pairs.
        BUILDER.comment("Support pillars",
                "Look and placement of the pillars generated underneath every road structure.")
                .push("supports");

        // Worked example at the default of 2: each pillar is 2 x 2 = 4 separate columns.
        PILLAR_SIZE = BUILDER
                .comment(
                        "Width/depth, in blocks, of one support pillar (a pillar is a PILLAR_SIZE x PILLAR_SIZE",
                        "square of independent vertical columns, each drilled down to solid ground on its own).")
                .defineInRange("pillarSize", 2, 1, 8);

        // Range 0 to 64; 0 leaves the edge rows flush with the road edge.
        STRAIGHT_EDGE_INSET = BUILDER
                .comment(
                        "How far, in blocks, a straight segment's edge-row pillars are inset from the road's",
                        "edge toward its center.")
                .defineInRange("straightEdgeInset", 1, 0, 64);

        // Worked example with the defaults: offsets 0 and 16 in a 32-block segment give two pillar
        // rows per segment, so 32 rows along a 512-block edge.
        STRAIGHT_SUPPORT_OFFSETS = BUILDER
                .comment(
                        "Local offsets (in blocks, measured from the start of each straight segment's own",
                        "bounding box) at which a row of pillars is placed along the road. The pattern restarts",
                        "at 0 for every segment, so it should evenly divide cellSize (default: two offsets, 16",
                        "blocks apart, fitting exactly into the default 32-block segment).")
                .defineList("straightSupportOffsets",
                        List.of(0, 16),
                        o -> o instanceof Integer);

        // Block ids are stored as strings; define() does not check them against the block
        // registry.
        SUPPORT_ANDESITE_BLOCK = BUILDER
                .comment(
                        "Registry name of the main pillar block (used when the wall/underwater rolls don't",
                        "trigger). Must be a valid block id, e.g. 'minecraft:andesite'.")
                .define("supportAndesiteBlock", "minecraft:andesite");

        SUPPORT_POLISHED_ANDESITE_BLOCK = BUILDER
                .comment(
                        "Registry name of the secondary ('polished') pillar block, used according to the",
                        "supportPolishedWeight / supportTotalWeight ratio below.")
                .define("supportPolishedAndesiteBlock", "minecraft:polished_andesite");

        // Applies per block: only the water-replacing blocks of a column use it.
        SUPPORT_UNDERWATER_BLOCK = BUILDER
                .comment(
                        "Registry name of the block used ONLY for the individual pillar blocks that replace",
                        "water -- the rest of the same column still uses the normal andesite/wall roll.")
                .define("supportUnderwaterBlock", "minecraft:tuff");

        SUPPORT_WALL_BLOCK = BUILDER
                .comment(
                        "Registry name of the 'wall' variant occasionally used instead of a solid pillar block",
                        "(see supportWallWeight / supportWallTotalWeight below). Never used for the underwater",
                        "block replacement.")
                .define("supportWallBlock", "minecraft:andesite_wall");

        // Worked example: weights 3 and 4 give polished andesite 3 of 4 picks (75%) and plain
        // andesite the remaining 4 - 3 = 1 (25%).
        SUPPORT_POLISHED_WEIGHT = BUILDER
                .comment(
                        "Relative weight of supportPolishedAndesiteBlock when randomly picking a pillar",
                        "block (out of supportTotalWeight total parts). Default 3 out of 4 = 75% polished.")
                .defineInRange("supportPolishedWeight", 3, 0, 1000000);

        // Minimum of 1, so a total of zero cannot be stored.
        SUPPORT_TOTAL_WEIGHT = BUILDER
                .comment(
                        "Total parts for the andesite/polished-andesite pick above",
                        "(supportAndesiteBlock gets supportTotalWeight - supportPolishedWeight parts).")
                .defineInRange("supportTotalWeight", 4, 1, 1000000);

        // Worked example: 1 of 20 gives the wall a 5% chance per pick, independent of the
        // polished/plain split.
        SUPPORT_WALL_WEIGHT = BUILDER
                .comment(
                        "Relative weight of supportWallBlock when randomly picking a pillar block",
                        "(out of supportWallTotalWeight total parts). Default 1 out of 20 = 5% wall.")
                .defineInRange("supportWallWeight", 1, 0, 1000000);

        // Minimum of 1, matching supportTotalWeight.
        SUPPORT_WALL_TOTAL_WEIGHT = BUILDER
                .comment("Total parts for the solid-block/wall pick above.")
                .defineInRange("supportWallTotalWeight", 20, 1, 1000000);

        // Closes "supports".
        BUILDER.pop();

        // The variants section holds one weighted pool per road shape; weights are only compared
        // within the same list.
        BUILDER.comment("Structure variants",
                "Weighted pools of interchangeable .nbt structures for each road shape.",
                "Each entry has the form \"structureName:weight\" and structureName must exist at",
                "data/just_highways/structures/<structureName>.nbt. Higher weight = picked more often;",
                "weights are relative to each other within the same list, they don't need to add up to",
                "100 or any particular total. Add your own structure file and a matching entry here to",
                "add a new variant without touching any Java code.")
                .push("variants");

        // Worked example: weights 50 and 1 make highway_straight chosen about 50 of every 51 picks
        // (about 98%) and highway_straight_01 about 2%.
        STRAIGHT_VARIANTS = BUILDER
                .comment("Weighted variants for a plain straight road segment.")
                .defineList("straightVariants",
                        List.of("highway_straight:50", "highway_straight_01:1"),
                        o -> o instanceof String);

        // The default pool has one entry, so its weight does not matter until more entries are
        // added.
        INTERSECTION_VARIANTS = BUILDER
                .comment("Weighted variants for a full 4-way intersection node.")
                .defineList("intersectionVariants",
                        List.of("highway_intersection:1"),
                        o -> o instanceof String);

        // T and corner pools rely on a shared reference orientation, so every entry must be built
        // with the same open sides as the default structure.
        T_VARIANTS = BUILDER
                .comment("Weighted variants for a T-junction node (3 connections). Every listed structure must",
                        "share the same footprint and reference orientation as highway_t.nbt (EAST+SOUTH+WEST",
                        "connected, NORTH capped) -- see the HighwayFeature class comment for details.")
                .defineList("tVariants",
                        List.of("highway_t:1"),
                        o -> o instanceof String);

        CORNER_VARIANTS = BUILDER
                .comment("Weighted variants for a corner node (2 adjacent connections). Every listed structure",
                        "must share the same footprint and reference orientation as highway_corner.nbt",
                        "(EAST+SOUTH connected, NORTH+WEST capped) -- see the HighwayFeature class comment.")
                .defineList("cornerVariants",
                        List.of("highway_corner:1"),
                        o -> o instanceof String);

        // Closes "variants"; every section is now closed before build.
        BUILDER.pop();

        // Must run after every define and pop. Because onLoad belongs to this class, its static
        // block finishes before the listener can run, so SPEC is already set when it is compared.
        SPEC = BUILDER.build();
    }
}
