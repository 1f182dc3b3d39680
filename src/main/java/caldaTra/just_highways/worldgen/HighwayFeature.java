package caldaTra.just_highways.worldgen;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import caldaTra.just_highways.Config;

/**
 * A world feature that lays a highway grid: grid lines every GRID_SPACING blocks, CELL_SIZE square
 * tiles along them, and a node tile where lines cross. Every decision comes from the world seed,
 * node coordinates and generator noise, never from blocks other chunks placed. That lets each
 * chunk decide its own tile alone while neighbouring chunks still agree.
 */
public class HighwayFeature extends Feature<NoneFeatureConfiguration> {
	// constants
	// global grid and cell dimensions, overridable via Config
	private static int GRID_SPACING = 512; // distance between highway grid lines (must be multiple of CELL_SIZE)
	private static int CELL_SIZE = 32;     // size of one road tile cell (must be multiple of 16 for chunk alignment)
	private static int ROAD_WIDTH = 16;
	/**
	 * This is evaluated once from the defaults at class load, since changes to CELL_SIZE or
	 * ROAD_WIDTH do not flow here; applyConfig() recomputes it. With the defaults, (32 - 16) / 2 =
	 * 8.
	 */
	private static int ROAD_OFFSET = (CELL_SIZE - ROAD_WIDTH) / 2; // road inset from cell edge

	// road surface height -- structure NBT blocks start at y=0, this is the actual surface level
	private static int ROAD_HEIGHT = 70;

	// material support
	private static Block SUPPORT_ANDESITE = Blocks.ANDESITE;
	private static Block SUPPORT_POLISHED_ANDESITE = Blocks.POLISHED_ANDESITE;
	private static Block SUPPORT_UNDERWATER_BLOCK = Blocks.TUFF; // used for pillar blocks placed in water
	private static int SUPPORT_POLISHED_WEIGHT = 3;
	private static int SUPPORT_TOTAL_WEIGHT = 4;
	private static Block SUPPORT_ANDESITE_WALL = Blocks.ANDESITE_WALL;
	private static int SUPPORT_WALL_WEIGHT = 1;
	private static int SUPPORT_WALL_TOTAL_WEIGHT = 20; // 1/20 = 5% chance, so walls stay rare

	// pillar dimensions
	private static int PILLAR_SIZE = 2; // footprint N x N blocks

	// support layout -- STRAIGHT_SUPPORT_OFFSETS are local offsets from the tile's min corner along
	// the tile's length where a straight tile gets pillars
	// tune these if pillars do not align with structure corners
	private static int[] STRAIGHT_SUPPORT_OFFSETS = {0, 16};
	// straight tile pillar inset from the tile's long edges toward the tile centre, in blocks
	private static int STRAIGHT_EDGE_INSET = 1;
	// intersection corner pillars sit this many blocks from the tile edge
	private static int INTERSECTION_SUPPORT_INSET = ROAD_OFFSET;
	// edge pillars of an intersection sit one STRAIGHT_EDGE_INSET further in than the corner pillars
	private static int INTERSECTION_EDGE_SUPPORT_INSET = ROAD_OFFSET + STRAIGHT_EDGE_INSET;

	// weighted structure variants
	private record WeightedVariant(String structureName, int weight) {}

	// mutable fields with defaults -- overridden by applyConfig()
	// each variant list must contain at least one entry; pickVariant() relies on this
	private static List<WeightedVariant> STRAIGHT_VARIANTS = List.of(
			new WeightedVariant("highway_straight", 50),
			new WeightedVariant("highway_straight_01", 1)
	);
	private static List<WeightedVariant> INTERSECTION_VARIANTS = List.of(
			new WeightedVariant("highway_intersection", 1)
	);
	private static List<WeightedVariant> T_VARIANTS = List.of(
			new WeightedVariant("highway_t", 1)
	);
	private static List<WeightedVariant> CORNER_VARIANTS = List.of(
			new WeightedVariant("highway_corner", 1)
	);
	// authored facing of highway_t in the structure files (the missing branch)
	private static final Direction T_REFERENCE_MISSING = Direction.NORTH;
	// authored facing of highway_corner (the two branches it has)
	private static final Direction CORNER_REFERENCE_A = Direction.EAST;
	private static final Direction CORNER_REFERENCE_B = Direction.SOUTH;
	// probability that a grid edge between two adjacent active nodes is traversable
	private static double EDGE_CONNECT_PROBABILITY = 0.67;
	// minimum branch count an active node tries to reach by force-opening its cheapest allowed
	// edges (see ownForced)
	private static int MIN_NODE_DEGREE = 2;
	// fraction of grid nodes that are "active" junctions; inactive nodes have no primal wants and
	// force no edges themselves
	private static double NODE_ACTIVE_PROBABILITY = 0.81;
	// biomes an edge must not cross; checked per edge in edgeAllowed()
	private static Set<ResourceKey<Biome>> EXCLUDED_BIOMES = Set.of(Biomes.PLAINS);
	// memo of edgeAllowed() results
	private static final Map<Long, Boolean> edgeBiomeAllowedCache = new ConcurrentHashMap<>();

	// tunnel triggers -- each tile decides for itself whether it needs a ceiling, based on the
	// terrain above its own footprint; a tile that does gets the _tunnel variant.
	// All the *_TUNNEL_VARIANT, *_REFERENCE_VARIANT and trigger fields are overridden by applyConfig().
	private static String STRAIGHT_TUNNEL_VARIANT = "highway_straight_tunnel";
	private static String INTERSECTION_TUNNEL_VARIANT = "highway_intersection_tunnel";
	private static String T_TUNNEL_VARIANT = "highway_t_tunnel";
	private static String CORNER_TUNNEL_VARIANT = "highway_corner_tunnel";
	private static String STRAIGHT_REFERENCE_VARIANT = "highway_straight";
	private static String INTERSECTION_REFERENCE_VARIANT = "highway_intersection";
	// ceiling sample points (of 5) that must be solid to choose the tunnel variant for a tile
	private static int TUNNEL_TRIGGER_MIN_POINTS = 2;
	// how many of an intersection's 4 orthogonal neighboring STRAIGHT cells with their own tunnel
	// force the central intersection to its tunnel variant -- even when the central tile's own
	// footprint is not covered
	private static int INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER = 2;

	// template cache: load each .nbt file once, reuse across generations
	private static final Map<ResourceLocation, StructureTemplate> templateCache = new ConcurrentHashMap<>();

	// applyConfig: pull all tunable values from Config into the static fields
	public static void applyConfig() {
		GRID_SPACING     = Config.GRID_SPACING.get();
		CELL_SIZE        = Config.CELL_SIZE.get();
		ROAD_WIDTH       = Config.ROAD_WIDTH.get();
		ROAD_HEIGHT      = Config.ROAD_HEIGHT.get();
		// This must come after CELL_SIZE and ROAD_WIDTH are read, because it is derived from both.
		ROAD_OFFSET      = (CELL_SIZE - ROAD_WIDTH) / 2;

		SUPPORT_ANDESITE            = resolveBlock(Config.SUPPORT_ANDESITE_BLOCK.get());
		SUPPORT_POLISHED_ANDESITE   = resolveBlock(Config.SUPPORT_POLISHED_ANDESITE_BLOCK.get());
		SUPPORT_UNDERWATER_BLOCK    = resolveBlock(Config.SUPPORT_UNDERWATER_BLOCK.get());
		SUPPORT_ANDESITE_WALL       = resolveBlock(Config.SUPPORT_WALL_BLOCK.get());
		SUPPORT_POLISHED_WEIGHT     = Config.SUPPORT_POLISHED_WEIGHT.get();
		SUPPORT_TOTAL_WEIGHT        = Config.SUPPORT_TOTAL_WEIGHT.get();
		SUPPORT_WALL_WEIGHT         = Config.SUPPORT_WALL_WEIGHT.get();
		SUPPORT_WALL_TOTAL_WEIGHT   = Config.SUPPORT_WALL_TOTAL_WEIGHT.get();
		PILLAR_SIZE                 = Config.PILLAR_SIZE.get();
		STRAIGHT_SUPPORT_OFFSETS    = Config.STRAIGHT_SUPPORT_OFFSETS.get().stream().mapToInt(Integer::intValue).toArray();
		STRAIGHT_EDGE_INSET         = Config.STRAIGHT_EDGE_INSET.get();
		// Both insets derive from ROAD_OFFSET and STRAIGHT_EDGE_INSET, so they must stay below
		// those two assignments.
		INTERSECTION_SUPPORT_INSET  = ROAD_OFFSET;
		INTERSECTION_EDGE_SUPPORT_INSET = ROAD_OFFSET + STRAIGHT_EDGE_INSET;

		STRAIGHT_VARIANTS     = parseVariants(Config.STRAIGHT_VARIANTS.get());
		INTERSECTION_VARIANTS = parseVariants(Config.INTERSECTION_VARIANTS.get());
		T_VARIANTS            = parseVariants(Config.T_VARIANTS.get());
		CORNER_VARIANTS       = parseVariants(Config.CORNER_VARIANTS.get());

		EDGE_CONNECT_PROBABILITY = Config.EDGE_CONNECT_PROBABILITY.get();
		MIN_NODE_DEGREE          = Config.MIN_NODE_DEGREE.get();
		NODE_ACTIVE_PROBABILITY  = Config.NODE_ACTIVE_PROBABILITY.get();

		// resolve biome ids to keys; malformed entries are warned about and ignored
		EXCLUDED_BIOMES = Config.EXCLUDED_BIOMES.get().stream()
				.map(HighwayFeature::parseBiomeKey)
				.filter(Objects::nonNull)
				.collect(Collectors.toUnmodifiableSet());
		// a new config must not reuse biome allowances cached under the old exclusion list
		edgeBiomeAllowedCache.clear();

		STRAIGHT_TUNNEL_VARIANT     = Config.STRAIGHT_TUNNEL_VARIANT.get();
		INTERSECTION_TUNNEL_VARIANT = Config.INTERSECTION_TUNNEL_VARIANT.get();
		T_TUNNEL_VARIANT            = Config.T_TUNNEL_VARIANT.get();
		CORNER_TUNNEL_VARIANT       = Config.CORNER_TUNNEL_VARIANT.get();
		STRAIGHT_REFERENCE_VARIANT  = Config.STRAIGHT_REFERENCE_VARIANT.get();
		INTERSECTION_REFERENCE_VARIANT = Config.INTERSECTION_REFERENCE_VARIANT.get();
		TUNNEL_TRIGGER_MIN_POINTS   = Config.TUNNEL_TRIGGER_MIN_POINTS.get();
		INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER = Config.INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER.get();
	}

	// parses a list of "name:weight" strings; entries without a colon or with an unparsable weight
	// get weight 1, and an empty list falls back to highway_straight with weight 1
	private static List<WeightedVariant> parseVariants(List<? extends String> raw) {
		List<WeightedVariant> result = new ArrayList<>();
		for (String s : raw) {
			// The split is at the last colon, so "highway_t:3" gives the name highway_t and weight
			// 3. The weight is kept as parsed, and pickVariant() needs a list's weights to sum
			// above zero.
			int colon = s.lastIndexOf(':');
			if (colon < 0) {
				result.add(new WeightedVariant(s, 1));
			} else {
				int weight;
				try {
					weight = Integer.parseInt(s.substring(colon + 1).trim());
				} catch (NumberFormatException e) {
					weight = 1;
				}
				result.add(new WeightedVariant(s.substring(0, colon), weight));
			}
		}
		return result.isEmpty() ? List.of(new WeightedVariant("highway_straight", 1)) : List.copyOf(result);
	}

	// resolves a block id from config, e.g. "minecraft:andesite" -> Block instance
	private static Block resolveBlock(String id) {
		return BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
	}

	// parses a biome id from config into a BIOME resource key, or null (with a warning) if malformed
	private static ResourceKey<Biome> parseBiomeKey(String id) {
		try {
			// ResourceLocation.parse throws on an id with characters it does not accept. Catching
			// here keeps one bad entry from failing the whole config load.
			return ResourceKey.create(Registries.BIOME, ResourceLocation.parse(id));
		} catch (Exception e) {
			System.out.println("[HIGHWAY] WARNING: invalid biome id in excludedBiomes: " + id + " (" + e + ")");
			return null;
		}
	}

	public HighwayFeature(Codec<NoneFeatureConfiguration> codec) {
		super(codec);
	}

	// entry point called by the world generation system for each chunk
	// only a chunk whose corner is a cell origin on a grid line places a tile
	@Override
	public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		WorldGenLevel level = context.level();
		BlockPos origin_pos = context.origin();
		RandomSource random = context.random();

		// round the origin down to its chunk corner
		int cell_x = (origin_pos.getX() >> 4) << 4;
		// Arithmetic shifts round toward negative infinity, so x = -5 becomes -16, not 0.
		int cell_z = (origin_pos.getZ() >> 4) << 4;

		// each tile spans floorMod(world_coord, CELL_SIZE) in [0, CELL_SIZE - 1].
		// fire the structure when origin is on the cell boundary.
		if (Math.floorMod(cell_x, CELL_SIZE) != 0 || Math.floorMod(cell_z, CELL_SIZE) != 0) return false;

		// With CELL_SIZE 32, only every second chunk corner on each axis passes the check above,
		// so one chunk in four owns a tile. Everything below is keyed on the world seed, so the
		// same seed always yields the same network.
		long seed = level.getLevel().getSeed();
		int line_x = Math.round((float) cell_x / GRID_SPACING) * GRID_SPACING;
		int line_z = Math.round((float) cell_z / GRID_SPACING) * GRID_SPACING;
		boolean on_grid_x = cell_x == line_x;
		boolean on_grid_z = cell_z == line_z;
		boolean on_crossing = on_grid_x && on_grid_z;
		boolean on_ew_grid_line = !on_grid_x && on_grid_z; // on an east-west grid row, running along X
		boolean on_ns_grid_line = on_grid_x && !on_grid_z; // on a north-south grid column, running along Z
		if (!on_crossing && !on_ew_grid_line && !on_ns_grid_line) return false;

		if (on_crossing) {
			// a node: the road continues along every branch its four edges open onto
			return placeNode(level, random, seed, cell_x, cell_z);
		} else if (on_ew_grid_line) {
			// walking an east-west road; all cells of this edge share one openness state
			int node_west_x = Math.floorDiv(cell_x, GRID_SPACING) * GRID_SPACING;
			// floorDiv above picks the node at or west of the cell, even for negative x. Cell_x
			// -96 gives node -512, and this cell lies on that node's east edge.
			if (!edgeActive(level, seed, node_west_x, line_z, Direction.EAST)) return false;
			// The straight tile is inset ROAD_OFFSET from the cell's north edge so the road runs
			// centred in the cell, at z = line_z + 8 with the defaults.
			BlockPos pos = new BlockPos(cell_x, ROAD_HEIGHT, line_z + ROAD_OFFSET);
			// tunnel if the tile's own footprint is covered or both straight neighbours along the line are
			boolean straight_tunnel = straightAlongXOwnTunnel(level, cell_x, cell_z)
					|| straightNeighborsTrigger(level, seed, cell_x, cell_z, true);
			String straight_variant = straight_tunnel ? STRAIGHT_TUNNEL_VARIANT : pickVariant(STRAIGHT_VARIANTS, random);
			return placeStructure(level, straight_variant, pos, Rotation.NONE, SupportLayout.STRAIGHT_ALONG_X);
		} else {
			// walking a north-south road
			int node_north_z = Math.floorDiv(cell_z, GRID_SPACING) * GRID_SPACING;
			if (!edgeActive(level, seed, line_x, node_north_z, Direction.SOUTH)) return false;
			// COUNTERCLOCKWISE_90 turns the tile's length toward -Z from the anchor, so the anchor
			// sits on the cell's last z. Cell_z 64 anchors at 95, and a tile CELL_SIZE long covers
			// z 64 to 95.
			BlockPos pos = new BlockPos(line_x + ROAD_OFFSET, ROAD_HEIGHT, cell_z + CELL_SIZE - 1);
			boolean straight_tunnel = straightAlongZOwnTunnel(level, cell_x, cell_z)
					|| straightNeighborsTrigger(level, seed, cell_x, cell_z, false);
			String straight_variant = straight_tunnel ? STRAIGHT_TUNNEL_VARIANT : pickVariant(STRAIGHT_VARIANTS, random);
			return placeStructure(level, straight_variant, pos, Rotation.COUNTERCLOCKWISE_90, SupportLayout.STRAIGHT_ALONG_Z);
		}
	}

	// places the intersection/t/straight/corner tile for a node based on which edges it opens
	private boolean placeNode(WorldGenLevel level, RandomSource random, long seed, int cell_x, int cell_z) {
		Set<Direction> active = nodeActiveDirections(level, seed, cell_x, cell_z);
		// A node left with fewer than two open branches places no tile, even when one edge to it
		// is open.
		if (active.size() < 2) return false;

		// the node tile gets its tunnel variant when its own footprint is covered, or when enough
		// of its straight neighbours have their own tunnel
		boolean tunnel = intersectionOwnTunnel(level, cell_x, cell_z)
				|| intersectionNeighborsTrigger(level, seed, cell_x, cell_z);
		// The tunnel flag above always judged the node with INTERSECTION_REFERENCE_VARIANT at the
		// unrotated cell corner, whichever tile shape is chosen below.
		if (active.size() == 4) {
			BlockPos pos = new BlockPos(cell_x, ROAD_HEIGHT, cell_z);
			String variant = tunnel ? INTERSECTION_TUNNEL_VARIANT : pickVariant(INTERSECTION_VARIANTS, random);
			return placeStructure(level, variant, pos, Rotation.NONE, SupportLayout.INTERSECTION, active);
		}

		if (active.size() == 3) {
			// This is only a starting value. With exactly three open branches one horizontal
			// direction is always missing, so the loop overwrites it.
			Direction missing = Direction.NORTH;
			for (Direction d : Direction.Plane.HORIZONTAL) {
				if (!active.contains(d)) { missing = d; break; }
			}
			Rotation rot = resolveTRotation(missing);
			BlockPos pos = squareAnchor(cell_x, cell_z, rot);
			String variant = tunnel ? T_TUNNEL_VARIANT : pickVariant(T_VARIANTS, random);
			return placeStructure(level, variant, pos, rot, SupportLayout.INTERSECTION, active);
		}

		// exactly 2 neighbors: opposite-pair (straight pass-through) or adjacent-pair (turn)
		boolean pass_through = (active.contains(Direction.NORTH) && active.contains(Direction.SOUTH))
				|| (active.contains(Direction.EAST) && active.contains(Direction.WEST));
		if (pass_through) {
			// straight continues the N-S or E-W axis
			boolean along_x = active.contains(Direction.EAST);
			// pass_through holds here, so EAST being present means the open pair is east-west.
			BlockPos pos = along_x
					? new BlockPos(cell_x, ROAD_HEIGHT, cell_z + ROAD_OFFSET)
					: new BlockPos(cell_x + ROAD_OFFSET, ROAD_HEIGHT, cell_z + CELL_SIZE - 1);
			Rotation rot = along_x ? Rotation.NONE : Rotation.COUNTERCLOCKWISE_90;
			SupportLayout layout = along_x ? SupportLayout.STRAIGHT_ALONG_X : SupportLayout.STRAIGHT_ALONG_Z;
			String variant = tunnel ? STRAIGHT_TUNNEL_VARIANT : pickVariant(STRAIGHT_VARIANTS, random);
			return placeStructure(level, variant, pos, rot, layout);
		} else {
			Rotation rot = resolveCornerRotation(active);
			BlockPos pos = squareAnchor(cell_x, cell_z, rot);
			String variant = tunnel ? CORNER_TUNNEL_VARIANT : pickVariant(CORNER_VARIANTS, random);
			return placeStructure(level, variant, pos, rot, SupportLayout.INTERSECTION, active);
		}
	}

	// rotation that carries highway_t's authored missing-branch direction onto the actual one;
	// NONE if no rotation matches
	private static Rotation resolveTRotation(Direction actualMissing) {
		for (Rotation rot : Rotation.values()) {
			// Example: a missing EAST is reached from NORTH by CLOCKWISE_90. Each horizontal
			// direction is reached by one of the four rotations, so the NONE fallback is only hit
			// for a non-horizontal argument.
			if (rot.rotate(T_REFERENCE_MISSING) == actualMissing) return rot;
		}
		return Rotation.NONE;
	}

	// rotation that carries highway_corner's authored branch pair onto the actual one; picks the
	// rotation whose both branches lie in the active set. Returns NONE if none matches
	private static Rotation resolveCornerRotation(Set<Direction> active) {
		// This is only called for two adjacent branches, and exactly one rotation maps EAST and
		// SOUTH onto such a pair. For example, {SOUTH, WEST} gives CLOCKWISE_90.
		for (Rotation rot : Rotation.values()) {
			Direction a = rot.rotate(CORNER_REFERENCE_A);
			Direction b = rot.rotate(CORNER_REFERENCE_B);
			if (active.contains(a) && active.contains(b)) return rot;
		}
		return Rotation.NONE;
	}

	// anchor for a square (CELL_SIZE x CELL_SIZE) tile -- intersection, t or corner -- rotated
	// about its own cell so the tile fills its cell whichever rotation is applied
	private static BlockPos squareAnchor(int cell_x, int cell_z, Rotation rot) {
		// Each rotation turns the tile about its anchor, so the anchor moves to the cell corner
		// from which the turned tile extends back over the cell. Cell (0, 0) with CLOCKWISE_180
		// anchors at (31, 31) and covers x and z 0 to 31.
		int m = CELL_SIZE - 1;
		return switch (rot) {
			case NONE -> new BlockPos(cell_x, ROAD_HEIGHT, cell_z);
			case CLOCKWISE_90 -> new BlockPos(cell_x + m, ROAD_HEIGHT, cell_z);
			case CLOCKWISE_180 -> new BlockPos(cell_x + m, ROAD_HEIGHT, cell_z + m);
			case COUNTERCLOCKWISE_90 -> new BlockPos(cell_x, ROAD_HEIGHT, cell_z + m);
		};
	}

	// the shared-edge and node-openness helpers below are deterministic in (seed, node coords, dir)
	// and the world's biomes, so two neighboring cells always derive the same openness for their
	// shared edge independently

	private static long packNode(int node_x, int node_z) {
		// x fills the high 32 bits and z the low 32. The mask stops a negative z from
		// sign-extending over x; packNode(512, -512) has high word 512 and low word 0xFFFFFE00.
		return ((long) node_x << 32) ^ (node_z & 0xFFFFFFFFL);
	}

	// 64-bit finalizer (splitmix64-style) so a combined score is uniformly distributed
	private static long mix64(long a, long b) {
		long h = a * 0x9E3779B97F4A7C15L + b;
		h ^= h >>> 30;
		h *= 0xBF58476D1CE4E5B9L;
		h ^= h >>> 27;
		h *= 0x94D049BB133111EBL;
		h ^= h >>> 31;
		return h;
	}

	// random score in [0, 1) for the edge between two nodes; symmetric in the nodes (A-B == B-A)
	private double edgeScore(long seed, int node_ax, int node_az, int node_bx, int node_bz) {
		long a = packNode(node_ax, node_az);
		long b = packNode(node_bx, node_bz);
		// Ordering the packed pair makes the score independent of which end asks, and both end
		// cells of an edge rely on that.
		long lo = Math.min(a, b);
		long hi = Math.max(a, b);
		long h = mix64(seed ^ lo, hi ^ 0xD6E8FEB86659FD93L);
		// The top 53 bits fill a double's mantissa exactly, giving a value in [0, 1) that never
		// reaches 1.
		return (h >>> 11) * (1.0 / (1L << 53));
	}

	// score of the edge leaving nodeX/nodeZ in a given direction (the one neighbor node in that direction)
	private double edgeScoreDir(long seed, int node_x, int node_z, Direction dir) {
		int nx = node_x + dir.getStepX() * GRID_SPACING;
		int nz = node_z + dir.getStepZ() * GRID_SPACING;
		return edgeScore(seed, node_x, node_z, nx, nz);
	}

	// whether node is an active junction; uses a different stream constant than edgeScore so node
	// state and edge state are independent for the same node/seed
	private boolean nodeActive(long seed, int node_x, int node_z) {
		long h = mix64(seed ^ packNode(node_x, node_z), 0xA24BAED4963EE407L);
		double score = (h >>> 11) * (1.0 / (1L << 53));
		// NODE_ACTIVE_PROBABILITY 0 makes every node inactive, and 1 makes every node active.
		return score < NODE_ACTIVE_PROBABILITY;
	}

	// primal wants of a node: edges that are open, allowed AND lead to an active neighbor. yields
	// nothing for an inactive node
	private Set<Direction> primalWanted(WorldGenLevel level, long seed, int node_x, int node_z) {
		// Wants are mutual by construction. Edge score, biome allowance and both nodes' activity
		// are symmetric, so if one node wants an edge, the node across it wants it back.
		EnumSet<Direction> set = EnumSet.noneOf(Direction.class);
		if (!nodeActive(seed, node_x, node_z)) return set;
		for (Direction d : Direction.Plane.HORIZONTAL) {
			int nx = node_x + d.getStepX() * GRID_SPACING;
			int nz = node_z + d.getStepZ() * GRID_SPACING;
			if (!nodeActive(seed, nx, nz)) continue;
			if (edgeScoreDir(seed, node_x, node_z, d) < EDGE_CONNECT_PROBABILITY
					&& edgeAllowed(level, seed, node_x, node_z, nx, nz)) {
				set.add(d);
			}
		}
		return set;
	}

	// the MIN_NODE_DEGREE floor: which further edges an active node forces open so its degree reaches
	// MIN_NODE_DEGREE. only allowed edges not already wanted are candidates, ranked by the neighbor
	// being active first, then by the edge's own score, then by direction ordinal
	private Set<Direction> ownForced(WorldGenLevel level, long seed, int node_x, int node_z, Set<Direction> s) {
		if (!nodeActive(seed, node_x, node_z)) return EnumSet.noneOf(Direction.class);
		// Example: MIN_NODE_DEGREE 2 and one wanted edge give need 1, so only the best-ranked
		// candidate is forced.
		int need = MIN_NODE_DEGREE - s.size();
		if (need <= 0) return EnumSet.noneOf(Direction.class);
		List<Direction> order = new ArrayList<>();
		for (Direction d : Direction.Plane.HORIZONTAL) {
			if (s.contains(d)) continue;
			int nx = node_x + d.getStepX() * GRID_SPACING;
			int nz = node_z + d.getStepZ() * GRID_SPACING;
			if (!edgeAllowed(level, seed, node_x, node_z, nx, nz)) continue;
			order.add(d);
		}
		// Boolean false sorts before true, so negating nodeActive puts active neighbours first. An
		// inactive neighbour can still be forced, and rawNodeDirections at that neighbour picks
		// the edge up through reciprocation.
		order.sort(Comparator.<Direction, Boolean>comparing(d -> {
					int nx = node_x + d.getStepX() * GRID_SPACING;
					int nz = node_z + d.getStepZ() * GRID_SPACING;
					return !nodeActive(seed, nx, nz); // active neighbors first
				})
				.thenComparingDouble(d -> edgeScoreDir(seed, node_x, node_z, d))
				.thenComparingInt(Direction::ordinal));
		EnumSet<Direction> forced = EnumSet.noneOf(Direction.class);
		// may stop short of the floor when too few edges are allowed
		for (int i = 0; i < need && i < order.size(); i++) forced.add(order.get(i));
		return forced;
	}

	// raw openness of a node: its own wanted and forced edges plus, for edges still closed at this
	// end, the neighbor reciprocating through its own force-open toward us
	private EnumSet<Direction> rawNodeDirections(WorldGenLevel level, long seed, int node_x, int node_z) {
		Set<Direction> wantedHere = primalWanted(level, seed, node_x, node_z);
		EnumSet<Direction> active = EnumSet.copyOf(wantedHere);
		active.addAll(ownForced(level, seed, node_x, node_z, wantedHere));
		// The neighbour's wanted edges need no check here because primal wants are mutual; only
		// its forced edges can open an edge from one side. With this, the raw set agrees at both
		// ends of every edge.
		for (Direction d : Direction.Plane.HORIZONTAL) {
			if (active.contains(d)) continue;
			int nx = node_x + d.getStepX() * GRID_SPACING;
			int nz = node_z + d.getStepZ() * GRID_SPACING;
			Set<Direction> nWanted = primalWanted(level, seed, nx, nz);
			Set<Direction> nForced = ownForced(level, seed, nx, nz, nWanted);
			if (nForced.contains(d.getOpposite())) active.add(d);
		}
		return active;
	}

	// the single best allowed closed edge to open for a degree-1 dead end, so the end reaches degree 2
	// instead of a stub. prefers an active neighbor, then the cheapest edge score, then a fixed index
	private EnumSet<Direction> completionForced(WorldGenLevel level, long seed, int node_x, int node_z, Set<Direction> current) {
		List<Direction> hidden = new ArrayList<>();
		for (Direction d : Direction.Plane.HORIZONTAL) {
			if (current.contains(d)) continue;
			int nx = node_x + d.getStepX() * GRID_SPACING;
			int nz = node_z + d.getStepZ() * GRID_SPACING;
			if (!edgeAllowed(level, seed, node_x, node_z, nx, nz)) continue;
			hidden.add(d);
		}
		hidden.sort(Comparator.<Direction, Boolean>comparing(d -> {
					int nx = node_x + d.getStepX() * GRID_SPACING;
					int nz = node_z + d.getStepZ() * GRID_SPACING;
					return !nodeActive(seed, nx, nz); // active hidden neighbors first
				})
				.thenComparingDouble(d -> edgeScoreDir(seed, node_x, node_z, d))
				.thenComparingInt(Direction::ordinal));
		EnumSet<Direction> forced = EnumSet.noneOf(Direction.class);
		// nothing to open when every closed edge is blocked
		if (!hidden.isEmpty()) forced.add(hidden.get(0));
		return forced;
	}

	// final node openness: the raw open set plus the dead-end completion. an edge closed here is also
	// opened when the neighbor across it is a degree-1 dead end whose completion picks that edge, so
	// both ends agree. single-round, so completions do not chain further
	private Set<Direction> nodeActiveDirections(WorldGenLevel level, long seed, int node_x, int node_z) {
		// Each call reaches nodes two grid steps away through the neighbours' raw sets. The
		// edgeAllowed memo keeps the repeated biome sampling down.
		EnumSet<Direction> active = rawNodeDirections(level, seed, node_x, node_z);
		if (active.size() == 1) {
			active.addAll(completionForced(level, seed, node_x, node_z, active));
		}
		for (Direction d : Direction.Plane.HORIZONTAL) {
			if (active.contains(d)) continue;
			int nx = node_x + d.getStepX() * GRID_SPACING;
			int nz = node_z + d.getStepZ() * GRID_SPACING;
			// The neighbour's raw set is used, not its final one. That matches the neighbour's own
			// completion, which also starts from its raw set, so both ends add the same edge.
			EnumSet<Direction> nRaw = rawNodeDirections(level, seed, nx, nz);
			if (nRaw.size() != 1) continue;
			EnumSet<Direction> nForced = completionForced(level, seed, nx, nz, nRaw);
			if (nForced.contains(d.getOpposite())) active.add(d);
		}
		return active;
	}

	// canonical openness of the edge between a node and its neighbor in dir; both cells query the same
	// shared edge and reach the same answer
	private boolean edgeActive(WorldGenLevel level, long seed, int node_x, int node_z, Direction dir) {
		// This is recomputed on every call; the only cached step underneath is edgeAllowed.
		return nodeActiveDirections(level, seed, node_x, node_z).contains(dir);
	}

	// key for the biome-allowance memo; mirrors edgeScore's symmetric pack/mix so A-B is B-A
	private static long edgeAllowedCacheKey(long seed, int node_ax, int node_az, int node_bx, int node_bz) {
		long a = packNode(node_ax, node_az);
		long b = packNode(node_bx, node_bz);
		long lo = Math.min(a, b);
		long hi = Math.max(a, b);
		// A different constant from edgeScore's keeps this key from equalling the edge's score
		// hash. The seed is part of the key, so different worlds do not share entries.
		return mix64(seed ^ lo, hi ^ 0x2545F4914F6CDD1DL);
	}

	// whether an edge is traversable, by biome alone: every cell sample along the edge must be outside
	// EXCLUDED_BIOMES. both neighbors derive the same answer; memoised per (edge, seed), since the
	// node logic re-queries neighbor edges heavily
	private boolean edgeAllowed(WorldGenLevel level, long seed, int node_ax, int node_az, int node_bx, int node_bz) {
		// no exclusions -- everything is allowed
		if (EXCLUDED_BIOMES.isEmpty()) return true;
		long key = edgeAllowedCacheKey(seed, node_ax, node_az, node_bx, node_bz);
		Boolean memo = edgeBiomeAllowedCache.get(key);
		if (memo != null) return memo;

		boolean along_x = node_az == node_bz;
		int start_x = Math.min(node_ax, node_bx);
		int start_z = Math.min(node_az, node_bz);
		int span = along_x ? Math.abs(node_bx - node_ax) : Math.abs(node_bz - node_az);
		// Nodes passed in are always adjacent, so span is GRID_SPACING: 512 / 32 = 16 samples with
		// the defaults. The max keeps at least one sample when GRID_SPACING is below CELL_SIZE.
		int cell_count = Math.max(1, span / CELL_SIZE);
		boolean allowed = true;
		// Samples run from the west or north node's cell (i = 0) up to the cell before the far
		// node. Across the line they sit at ROAD_OFFSET + ROAD_WIDTH / 2, which is 16 with the
		// defaults.
		for (int i = 0; i < cell_count && allowed; i++) {
			// sample the centre of the road in each cell of the span
			int sample_x = along_x ? start_x + i * CELL_SIZE + CELL_SIZE / 2 : start_x + ROAD_OFFSET + ROAD_WIDTH / 2;
			int sample_z = along_x ? start_z + ROAD_OFFSET + ROAD_WIDTH / 2 : start_z + i * CELL_SIZE + CELL_SIZE / 2;
			Holder<Biome> biome = sampleBiomeAt(level, sample_x, ROAD_HEIGHT, sample_z);
			if (isExcludedBiome(biome)) {
				allowed = false;
			}
		}
		edgeBiomeAllowedCache.put(key, allowed);
		return allowed;
	}

	// biome at a block position straight from the biome source with the climate sampler,
	// independent of whether that chunk has been generated yet
	private static Holder<Biome> sampleBiomeAt(WorldGenLevel level, int x, int y, int z) {
		ChunkGenerator generator = level.getLevel().getChunkSource().getGenerator();
		RandomState randomState = level.getLevel().getChunkSource().randomState();
		// QuartPos.fromBlock divides by 4, the resolution the biome source works at.
		return generator.getBiomeSource().getNoiseBiome(
				QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z),
				randomState.sampler());
	}

	// whether a biome is one of EXCLUDED_BIOMES
	private static boolean isExcludedBiome(Holder<Biome> biome) {
		for (ResourceKey<Biome> key : EXCLUDED_BIOMES) {
			if (biome.is(key)) return true;
		}
		return false;
	}

	// support layout descriptor -- determines where pillars go
	private enum SupportLayout {
		STRAIGHT_ALONG_X,  // straight tile along X axis: pillars along both long edges
		STRAIGHT_ALONG_Z,  // straight tile along Z axis: pillars along both long edges
		INTERSECTION       // square tile: four corners plus open west/north edges
	}

	// picks a structure variant by weighted random selection
	private static String pickVariant(List<WeightedVariant> variants, RandomSource random) {
		// With a single variant the random draw is skipped entirely.
		if (variants.size() == 1) return variants.get(0).structureName();
		int totalWeight = 0;
		for (WeightedVariant v : variants) totalWeight += v.weight();
		// nextInt needs a positive bound, so a list whose weights sum to zero or less throws here.
		// Example: weights 50 and 1 total 51, so rolls 0 to 49 pick highway_straight and 50 picks
		// highway_straight_01.
		int roll = random.nextInt(totalWeight);
		int cumulative = 0;
		for (WeightedVariant v : variants) {
			cumulative += v.weight();
			if (roll < cumulative) return v.structureName();
		}
		return variants.get(variants.size() - 1).structureName();
	}

	// loads the named structure template, places it at pos with given rotation, then adds supports
	private boolean placeStructure(WorldGenLevel level, String structure_name, BlockPos pos, Rotation rotation, SupportLayout layout) {
		return placeStructure(level, structure_name, pos, rotation, layout, null);
	}

	private boolean placeStructure(WorldGenLevel level, String structure_name, BlockPos pos, Rotation rotation, SupportLayout layout, Set<Direction> active_directions) {
		// Every name is looked up in the just_highways namespace, so config names are paths only.
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("just_highways", structure_name);
		StructureTemplate template = loadTemplate(level, id);
		if (template == null) {
			System.out.println("[HIGHWAY] ERROR: structure not found: " + id + " -- check data/" + id.getNamespace() + "/structures/" + id.getPath() + ".nbt");
			return false;
		}

		StructurePlaceSettings settings = new StructurePlaceSettings()
				.setRotation(rotation)
				.setIgnoreEntities(false)
				.setKnownShape(true);

		// place at correct y level -- structure NBT blocks start at y=0
		boolean placed = template.placeInWorld(level, pos, pos, settings, level.getRandom(), 2);
		if (!placed) {
			return false;
		}
		// footprint of the placed tile, used for the seam updates and the supports
		BoundingBox box = template.getBoundingBox(settings, pos);
		// The box was built with the same settings and anchor as the placement, so it is the
		// rotated world footprint.
		connectSeams(level, box);
		addSupports(level, box, layout, active_directions);
		return true;
	}

	// whether the reference variant placed at anchor with rotation would have solid terrain above it
	// (see hasOverheadCeiling); false when the reference template cannot be loaded
	private boolean needsTunnel(WorldGenLevel level, BlockPos anchor, Rotation rotation, String referenceStructureName) {
		// Only the footprint of the reference template is used and nothing is placed, so the cover
		// test does not depend on which variant the tile ends up with.
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("just_highways", referenceStructureName);
		StructureTemplate template = loadTemplate(level, id);
		if (template == null) return false;
		StructurePlaceSettings settings = new StructurePlaceSettings()
				.setRotation(rotation)
				.setIgnoreEntities(false)
				.setKnownShape(true);
		BoundingBox box = template.getBoundingBox(settings, anchor);
		return hasOverheadCeiling(level, box);
	}

	// cell kind on the highway grid, used by the neighbor tunnel triggers
	private enum CellType { NONE, INTERSECTION, STRAIGHT_ALONG_X, STRAIGHT_ALONG_Z }

	// classifies a cell from its grid position and the shared edge checks, as place() does
	private CellType classifyCell(WorldGenLevel level, long seed, int cell_x, int cell_z) {
		// These are the same tests as place() minus the chunk alignment check. Callers step by
		// CELL_SIZE from an aligned cell, so alignment holds.
		int line_x = Math.round((float) cell_x / GRID_SPACING) * GRID_SPACING;
		int line_z = Math.round((float) cell_z / GRID_SPACING) * GRID_SPACING;
		boolean crossing = cell_x == line_x && cell_z == line_z;
		boolean ew_line = cell_x != line_x && cell_z == line_z;
		boolean ns_line = cell_x == line_x && cell_z != line_z;
		// A crossing counts as INTERSECTION whatever its openness. The neighbour triggers only
		// count straight cells, so a crossing never adds to them.
		if (crossing) return CellType.INTERSECTION;
		if (ew_line) {
			int node_west_x = Math.floorDiv(cell_x, GRID_SPACING) * GRID_SPACING;
			if (!edgeActive(level, seed, node_west_x, line_z, Direction.EAST)) return CellType.NONE;
			return CellType.STRAIGHT_ALONG_X;
		}
		if (ns_line) {
			int node_north_z = Math.floorDiv(cell_z, GRID_SPACING) * GRID_SPACING;
			if (!edgeActive(level, seed, line_x, node_north_z, Direction.SOUTH)) return CellType.NONE;
			return CellType.STRAIGHT_ALONG_Z;
		}
		// off the grid lines
		return CellType.NONE;
	}

	// own-tile triggers: whether a tile's own footprint is covered, judged with its reference
	// variant at the same anchor place() uses

	private boolean intersectionOwnTunnel(WorldGenLevel level, int cell_x, int cell_z) {
		BlockPos pos = new BlockPos(cell_x, ROAD_HEIGHT, cell_z);
		return needsTunnel(level, pos, Rotation.NONE, INTERSECTION_REFERENCE_VARIANT);
	}

	// straight cell along X on an east-west grid row -- same anchor as in place()
	private boolean straightAlongXOwnTunnel(WorldGenLevel level, int cell_x, int cell_z) {
		int line_z = Math.round((float) cell_z / GRID_SPACING) * GRID_SPACING;
		BlockPos pos = new BlockPos(cell_x, ROAD_HEIGHT, line_z + ROAD_OFFSET);
		return needsTunnel(level, pos, Rotation.NONE, STRAIGHT_REFERENCE_VARIANT);
	}

	// straight cell along Z on a north-south grid column -- same anchor as in place()
	private boolean straightAlongZOwnTunnel(WorldGenLevel level, int cell_x, int cell_z) {
		int line_x = Math.round((float) cell_x / GRID_SPACING) * GRID_SPACING;
		BlockPos pos = new BlockPos(line_x + ROAD_OFFSET, ROAD_HEIGHT, cell_z + CELL_SIZE - 1);
		return needsTunnel(level, pos, Rotation.COUNTERCLOCKWISE_90, STRAIGHT_REFERENCE_VARIANT);
	}

	// an intersection gets its tunnel variant when at least INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER
	// of its orthogonal neighbors are straight cells whose own footprint takes the tunnel
	private boolean intersectionNeighborsTrigger(WorldGenLevel level, long seed, int cell_x, int cell_z) {
		int neighbor_tunnels = 0;
		// X neighbours are tested as along-X straights and Z neighbours as along-Z, the only
		// straight type each position can be. With the default trigger of 2, two covered straight
		// arms give the node its tunnel.
		if (neighborStraightOwnTunnel(level, seed, cell_x - CELL_SIZE, cell_z, true)) neighbor_tunnels++;
		if (neighborStraightOwnTunnel(level, seed, cell_x + CELL_SIZE, cell_z, true)) neighbor_tunnels++;
		if (neighborStraightOwnTunnel(level, seed, cell_x, cell_z - CELL_SIZE, false)) neighbor_tunnels++;
		if (neighborStraightOwnTunnel(level, seed, cell_x, cell_z + CELL_SIZE, false)) neighbor_tunnels++;
		return neighbor_tunnels >= INTERSECTION_NEIGHBOR_TUNNEL_TRIGGER;
	}

	// a straight cell takes the tunnel when both neighbors along its line are straight cells of the
	// same direction whose own footprint takes the tunnel
	private boolean straightNeighborsTrigger(WorldGenLevel level, long seed, int cell_x, int cell_z, boolean along_x) {
		int ax = along_x ? cell_x - CELL_SIZE : cell_x;
		int az = along_x ? cell_z : cell_z - CELL_SIZE;
		int bx = along_x ? cell_x + CELL_SIZE : cell_x;
		int bz = along_x ? cell_z : cell_z + CELL_SIZE;
		CellType want = along_x ? CellType.STRAIGHT_ALONG_X : CellType.STRAIGHT_ALONG_Z;
		// A cell next to a crossing fails here, since that neighbour classifies as INTERSECTION.
		// Neighbours are judged by their own footprint only, so the rule never recurses.
		if (classifyCell(level, seed, ax, az) != want || classifyCell(level, seed, bx, bz) != want) return false;
		boolean a_tunnel = along_x ? straightAlongXOwnTunnel(level, ax, az) : straightAlongZOwnTunnel(level, ax, az);
		boolean b_tunnel = along_x ? straightAlongXOwnTunnel(level, bx, bz) : straightAlongZOwnTunnel(level, bx, bz);
		return a_tunnel && b_tunnel;
	}

	private boolean neighborStraightOwnTunnel(WorldGenLevel level, long seed, int cell_x, int cell_z, boolean along_x) {
		CellType want = along_x ? CellType.STRAIGHT_ALONG_X : CellType.STRAIGHT_ALONG_Z;
		if (classifyCell(level, seed, cell_x, cell_z) != want) return false;
		return along_x ? straightAlongXOwnTunnel(level, cell_x, cell_z) : straightAlongZOwnTunnel(level, cell_x, cell_z);
	}

	// whether terrain presses onto the tile from above: samples sit one block above the structure's
	// top face at the footprint rectangle centre and its four corner columns.
	// at least TUNNEL_TRIGGER_MIN_POINTS of those 5 must read solid, or the centre alone
	private boolean hasOverheadCeiling(WorldGenLevel level, BoundingBox box) {
		int y = box.maxY() + 1;
		int center_x = (box.minX() + box.maxX()) / 2;
		int center_z = (box.minZ() + box.maxZ()) / 2;
		boolean center_solid = isSolidForCeiling(level, new BlockPos(center_x, y, center_z));
		// Because a solid centre alone also returns true, a TUNNEL_TRIGGER_MIN_POINTS above 5
		// leaves the centre as the only trigger. A value of 1 makes any of the five points enough.
		int hits = (center_solid ? 1 : 0)
				+ (isSolidForCeiling(level, new BlockPos(box.minX(), y, box.minZ())) ? 1 : 0)
				+ (isSolidForCeiling(level, new BlockPos(box.minX(), y, box.maxZ())) ? 1 : 0)
				+ (isSolidForCeiling(level, new BlockPos(box.maxX(), y, box.minZ())) ? 1 : 0)
				+ (isSolidForCeiling(level, new BlockPos(box.maxX(), y, box.maxZ())) ? 1 : 0);
		// a solid centre point alone is a tunnel: cover over the tile centre that does not reach
		// the footprint corners still counts
		return hits >= TUNNEL_TRIGGER_MIN_POINTS || center_solid;
	}

	// a ceiling block is not air, holds no fluid, and is not leaves. read from the generator's base
	// terrain, as sampleBiomeAt does: a neighbor's footprint lies beyond the chunks this feature may read,
	// and a tile and its neighbors must judge it alike
	private boolean isSolidForCeiling(WorldGenLevel level, BlockPos pos) {
		ChunkGenerator generator = level.getLevel().getChunkSource().getGenerator();
		RandomState randomState = level.getLevel().getChunkSource().randomState();
		// getBaseColumn builds the whole noise column for that x/z on every call, so each cover
		// test costs five columns.
		BlockState state = generator.getBaseColumn(pos.getX(), pos.getZ(), level, randomState).getBlock(pos.getY());
		return !state.isAir() && state.getFluidState().isEmpty() && !state.is(BlockTags.LEAVES);
	}

	// calls updateShape across the four side faces of the footprint so border blocks connect to the world
	private void connectSeams(WorldGenLevel level, BoundingBox box) {
		// This runs over every layer of all four side faces; corner columns are visited from two
		// faces.
		for (int y = box.minY(); y <= box.maxY(); y++) {
			for (int z = box.minZ(); z <= box.maxZ(); z++) {
				touchSeam(level, new BlockPos(box.minX(), y, z), Direction.WEST);
				touchSeam(level, new BlockPos(box.maxX(), y, z), Direction.EAST);
			}
			for (int x = box.minX(); x <= box.maxX(); x++) {
				touchSeam(level, new BlockPos(x, y, box.minZ()), Direction.NORTH);
				touchSeam(level, new BlockPos(x, y, box.maxZ()), Direction.SOUTH);
			}
		}
	}

	// updates one border block against the actual world neighbor beyond the template edge, and back
	private void touchSeam(WorldGenLevel level, BlockPos inside, Direction towardOutside) {
		BlockPos outside = inside.relative(towardOutside);
		updateShapeAt(level, inside, towardOutside, outside);
		updateShapeAt(level, outside, towardOutside.getOpposite(), inside);
	}

	private void updateShapeAt(WorldGenLevel level, BlockPos at, Direction direction, BlockPos seenFrom) {
		BlockState state = level.getBlockState(at);
		BlockState updated = state.updateShape(direction, level.getBlockState(seenFrom), level, at, seenFrom);
		// Block states are shared instances per property combination, so a reference compare
		// detects a change, and unchanged blocks are not rewritten.
		if (updated != state) {
			// Flag 2 sends the change to clients without neighbour updates, as the template
			// placement does.
			level.setBlock(at, updated, 2);
		}
	}

	// generates pillar supports based on layout, filling from below the tile down to solid ground
	private void addSupports(WorldGenLevel level, BoundingBox box, SupportLayout layout, Set<Direction> active_directions) {
		switch (layout) {
			case STRAIGHT_ALONG_X -> addStraightSupports(level, box, true);
			case STRAIGHT_ALONG_Z -> addStraightSupports(level, box, false);
			case INTERSECTION -> addIntersectionSupports(level, box, active_directions);
		}
	}

	// straight tile: a pillar at every STRAIGHT_SUPPORT_OFFSETS position along each of the two long
	// edges, STRAIGHT_EDGE_INSET inside the footprint; each pillar grows inward from its edge
	private void addStraightSupports(WorldGenLevel level, BoundingBox box, boolean alongX) {
		int base_y = box.minY();
		if (alongX) {
			// With PILLAR_SIZE 2, the near pillar covers z minZ+1 to minZ+2 and the far one maxZ-2
			// to maxZ-1; both grow inward from their edge.
			int near_z = box.minZ() + STRAIGHT_EDGE_INSET;
			int far_z = box.maxZ() - STRAIGHT_EDGE_INSET;
			for (int offset : STRAIGHT_SUPPORT_OFFSETS) {
				int x = box.minX() + offset;
				buildPillar(level, x, base_y, near_z, 1, 1);
				buildPillar(level, x, base_y, far_z, 1, -1);
			}
		} else {
			int near_x = box.minX() + STRAIGHT_EDGE_INSET;
			int far_x = box.maxX() - STRAIGHT_EDGE_INSET;
			for (int offset : STRAIGHT_SUPPORT_OFFSETS) {
				// Along Z the offsets count from the box's min z, which for the rotated tile is
				// the cell's north end.
				int z = box.minZ() + offset;
				buildPillar(level, near_x, base_y, z, 1, 1);
				buildPillar(level, far_x, base_y, z, -1, 1);
			}
		}
	}

	// intersection: four corner pillars plus two edge pillars on the west and the north face when
	// that face is open. active_directions gates openness (null = all open)
	private void addIntersectionSupports(WorldGenLevel level, BoundingBox box, Set<Direction> active_directions) {
		int base_y = box.minY();
		// The default inset of 8 puts the corner pillars at the road's edges inside the 32-block
		// tile.
		int min_x = box.minX() + INTERSECTION_SUPPORT_INSET;
		int max_x = box.maxX() - INTERSECTION_SUPPORT_INSET;
		int min_z = box.minZ() + INTERSECTION_SUPPORT_INSET;
		int max_z = box.maxZ() - INTERSECTION_SUPPORT_INSET;
		buildPillar(level, min_x, base_y, min_z, 1, 1);
		buildPillar(level, min_x, base_y, max_z, 1, -1);
		buildPillar(level, max_x, base_y, min_z, -1, 1);
		buildPillar(level, max_x, base_y, max_z, -1, -1);

		// edge pillars sit on the border, INTERSECTION_EDGE_SUPPORT_INSET in from each end of the face,
		// growing inward like the corner pillars
		boolean west_open  = active_directions == null || active_directions.contains(Direction.WEST);
		boolean north_open = active_directions == null || active_directions.contains(Direction.NORTH);
		// active_directions are world directions and the box is the rotated world footprint, so
		// these faces are the world's west and north whatever the tile's rotation. East and south
		// faces never get edge pillars here.
		if (west_open) {
			int col_near = box.minZ() + INTERSECTION_EDGE_SUPPORT_INSET;
			int col_far  = box.maxZ() - INTERSECTION_EDGE_SUPPORT_INSET;
			buildPillar(level, box.minX(), base_y, col_near, 1, 1);
			buildPillar(level, box.minX(), base_y, col_far, 1, -1);
		}
		if (north_open) {
			int col_near = box.minX() + INTERSECTION_EDGE_SUPPORT_INSET;
			int col_far  = box.maxX() - INTERSECTION_EDGE_SUPPORT_INSET;
			buildPillar(level, col_near, base_y, box.minZ(), 1, 1);
			buildPillar(level, col_far, base_y, box.minZ(), -1, 1);
		}
	}

	// fills columns from base_y-1 down to ground, expanding PILLAR_SIZE x PILLAR_SIZE in given (growth_x, growth_z)
	// direction; growth_x/z = 1 means expand toward +X/+Z, -1 means expand toward -X/-Z.
	// wall connections are then refreshed down to the highest ground found under the pillar
	private void buildPillar(WorldGenLevel level, int origin_x, int base_y, int origin_z, int growth_x, int growth_z) {
		// Starting at the minimum and taking the maximum gives the highest ground under the N x N
		// footprint. Above that height every column was filled, which is the range
		// connectPillarWalls scans.
		int highest_column_bottom_y = level.getMinBuildHeight();
		for (int i = 0; i < PILLAR_SIZE; i++) {
			for (int j = 0; j < PILLAR_SIZE; j++) {
				int column_bottom = buildPillarColumn(level, origin_x + i * growth_x, base_y, origin_z + j * growth_z);
				highest_column_bottom_y = Math.max(highest_column_bottom_y, column_bottom);
			}
		}
		connectPillarWalls(level, origin_x, base_y, origin_z, growth_x, growth_z, highest_column_bottom_y);
	}

	// fills a single column from base_y-1 down to the first non-air, non-fluid block that is not
	// leaves or a log; returns y of that block (or the min build height if none)
	private int buildPillarColumn(WorldGenLevel level, int x, int base_y, int z) {
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, base_y - 1, z);
		int min_y = level.getMinBuildHeight();

		int column_bottom_y;
		// The minimum build height itself is never inspected. If no ground is found, the column is
		// filled down to one block above it.
		for (column_bottom_y = min_y; cursor.getY() > min_y; cursor.move(0, -1, 0)) {
			BlockState column_state = level.getBlockState(cursor);
			// Logs and leaves are treated as passable, so the fill below overwrites them along
			// with air and fluids.
			boolean tree_part = column_state.is(BlockTags.LEAVES) || column_state.is(BlockTags.LOGS);
			if (!column_state.isAir() && column_state.getFluidState().isEmpty() && !tree_part) {
				column_bottom_y = cursor.getY();
				break;
			}
		}

		RandomSource random = level.getRandom();
		// If base_y - 1 is already ground, nothing is filled.
		for (int y = base_y - 1; y > column_bottom_y; y--) {
			BlockPos pos = new BlockPos(x, y, z);
			// positions holding water get SUPPORT_UNDERWATER_BLOCK instead of the andesite mix
			boolean underwater = level.getBlockState(pos).getFluidState().is(FluidTags.WATER);
			// Only water counts as underwater; lava and other fluids take the andesite mix.
			BlockState fill = underwater
					? SUPPORT_UNDERWATER_BLOCK.defaultBlockState()
					: pickPillarMaterial(random);
			level.setBlock(pos, fill, 2);
		}
		return column_bottom_y;
	}

	// weighted pillar material pick: rare wall, else the andesite/polished-andesite pair toss-up
	private static BlockState pickPillarMaterial(RandomSource random) {
		// With the defaults, 1 in 20 blocks is a wall, and 3 in 4 of the rest are polished. That
		// gives about 71% polished, 24% plain and 5% wall. Both bounds must be positive for
		// nextInt.
		if (random.nextInt(SUPPORT_WALL_TOTAL_WEIGHT) < SUPPORT_WALL_WEIGHT) {
			return SUPPORT_ANDESITE_WALL.defaultBlockState();
		}
		boolean polished = random.nextInt(SUPPORT_TOTAL_WEIGHT) < SUPPORT_POLISHED_WEIGHT;
		return (polished ? SUPPORT_POLISHED_ANDESITE : SUPPORT_ANDESITE).defaultBlockState();
	}

	// ties newly placed pillar wall blocks to their horizontal neighbors via updateShape.
	// setBlock with flag 2 does not update neighbor shapes, so we push each wall's shape in both directions.
	private void connectPillarWalls(WorldGenLevel level, int origin_x, int base_y, int origin_z, int growth_x, int growth_z, int highest_column_bottom_y) {
		// Only y above highest_column_bottom_y is scanned, so the lower part of a longer column is
		// not re-checked.
		for (int y = base_y - 1; y > highest_column_bottom_y; y--) {
			for (int i = 0; i < PILLAR_SIZE; i++) {
				for (int j = 0; j < PILLAR_SIZE; j++) {
					BlockPos pos = new BlockPos(origin_x + i * growth_x, y, origin_z + j * growth_z);
					// Only walls change shape from their neighbours here; other pillar blocks are
					// left as set.
					if (!level.getBlockState(pos).is(SUPPORT_ANDESITE_WALL)) continue;

					for (Direction dir : Direction.Plane.HORIZONTAL) {
						BlockPos neighbor = pos.relative(dir);
						updateShapeAt(level, pos, dir, neighbor);
						updateShapeAt(level, neighbor, dir.getOpposite(), pos);
					}
				}
			}
		}
	}

	// loads structure template via the server resource manager, with caching to avoid re-reading
	private StructureTemplate loadTemplate(WorldGenLevel level, ResourceLocation id) {
		// Failed loads are not cached, so a missing id is looked up again and logged on every
		// placement that needs it. Two threads may load the same id at once, and the later put
		// wins.
		StructureTemplate cached = templateCache.get(id);
		if (cached != null) return cached;

		// resource manager paths include the structures/ subdirectory
		ResourceLocation file_path = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "structures/" + id.getPath() + ".nbt");
		ResourceManager rm = level.getLevel().getServer().getResourceManager();
		Optional<Resource> resource = rm.getResource(file_path);
		if (resource.isEmpty()) return null;

		// block id lookup for resolving palette entries in the NBT file
		Optional<HolderLookup.RegistryLookup<Block>> block_lookup = level.getLevel().registryAccess().lookup(Registries.BLOCK);
		if (block_lookup.isEmpty()) return null;

		try (InputStream stream = resource.get().open()) {
			// No size limit applies while reading.
			CompoundTag nbt = NbtIo.readCompressed(stream, NbtAccounter.unlimitedHeap());
			StructureTemplate template = new StructureTemplate();
			template.load(block_lookup.get(), nbt);
			templateCache.put(id, template);
			return template;
		} catch (IOException e) {
			System.out.println("[HIGHWAY] ERROR: failed to load " + id + ": " + e);
			return null;
		}
	}

}
