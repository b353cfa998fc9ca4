package com.evrelor.body;

import com.evrelor.OWOIntegration;
import com.evrelor.config.PlayerRayConfig;
import com.evrelor.network.AnatomyRectsC2SPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Maps a hit on an entity to BodyRegion values. It casts a ray in the victim's local frame and
 * tests it against one box per region. In that frame X runs across the body, Y is measured up from
 * the feet, +Z is the front, and X/Z are centred on the torso. The public statics are process-wide
 * defaults, and a PlayerRayConfig found for the call overrides them for that call only.
 */
public final class BodyRegionDetector {
    /**
     * Holds static methods only, so it has no instances.
     */
    private BodyRegionDetector() {}

    // Retângulos de anatomia enviados por cada jogador (compartilhado com OWOIntegration).
    public static final Map<UUID, List<AnatomyRectsC2SPayload.AnatomyRect>> PLAYER_ANATOMY_MAP = OWOIntegration.PLAYER_ANATOMY_MAP;

    // Toggle de debug: quando true, desenha partículas de raios, elipses e contornos de anatomia.
    public static boolean DEBUG_VISUALS = false;
    // Quando true, desabilita todas as limitações de comprimento/AABB para
    // permitir travessia ilimitada (apenas para debugging). Reabilite para valores
    // sãos para evitar processamento caro por tick.
    public static boolean DEBUG_DISABLE_CLAMPS = false;
    // Inflação adicional das AABBs para ataques corpo-a-corpo quando DEBUG_DISABLE_CLAMPS=true.
    public static double MELEE_BOX_INFLATE = 0.0;

    // --- parâmetros de ajuste ---
    // Offset vertical aplicado à origem do raio no espaço local do alvo.
    public static double DEFAULT_PLAYER_Y_OFFSET = 0.0;
    // Offset vertical aplicado à posição dos olhos do atacante.
    public static double DEFAULT_ATTACKER_Y_OFFSET = 0.0;
    // Variação angular aleatória em graus aplicada ao raio (anisotrópica: X/Y separados).
    public static double DEFAULT_X_RANDOMNESS_DEGREES = 15.0; // Variação Horizontal (Esquerda/Direita)
    /**
     * Used for the angular spread of melee rays from non-player attackers and for the radii of the
     * debug ellipses. The projectile detection ray never uses these angles.
     */
    public static double DEFAULT_Y_RANDOMNESS_DEGREES = 12.0; // Variação Vertical (Cima/Baixo)
    // Aleatoriedade de posição (+/- metros)
    public static double DEFAULT_X_RANDOMNESS = 0.1;
    /**
     * Each value v becomes the range safeRandom(-v, v), e.g. 0.1 gives an offset in [-0.1, 0.1).
     * In the melee overload this moves the detection origin; in the projectile overload it moves
     * only the debug ray. A value of 0 gives no jitter.
     */
    public static double DEFAULT_Y_RANDOMNESS = 0.1;
    public static double DEFAULT_Z_RANDOMNESS = 0.1;
    // Meia-extensão das caixas padrão de anatomia.
    public static double DEFAULT_SPHERE_RADIUS = 0.35;
    // Fração mínima do Y do torso local usada como origem do raio.
    // Melhor alinhamento com a parte superior do corpo.
    private static final double DEFAULT_MIN_ORIGIN_CHEST_FRACTION = 0.30;
    // Fração mínima do Y local usada para ajustar o final do raio no fallback.
    // Limiar para fallback local significativo.
    private static final double DEFAULT_HITPOS_MIN_FRACTION = 0.20;
    // Escala da largura horizontal do AABB.
    public static double DEFAULT_HITBOX_WIDTH_SCALE = 1.4;
    // Multiplicador de comprimento visual do raio em relação ao fim passado.
    public static double DEFAULT_RAY_VISUAL_LENGTH_MULTIPLIER = 2.0;
    // Distância visual máxima do raio em blocos (≤0 = ilimitado)
    public static double DEFAULT_RAY_VISUAL_MAX_DISTANCE = 64.0;
    // Multiplicador da caixa de detecção usada para limitar o caminho raio->região.
    public static double DEFAULT_RAY_END_DETECTION_CAP = 1.2;
    // Fator de atração para projéteis em direção ao centro do jogador.
    public static double DEFAULT_PROJECTILE_MAGNETISM = 1.0;
    // Fração da altura usada como centro vertical do torso.
    public static double DEFAULT_TORSO_CENTER_FRACTION = 0.55;
    // Multiplicadores de escala de partículas de debug.
    public static float DEFAULT_MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER = 0.10F;
    public static float DEFAULT_RAY_VISUAL_DUST_SCALE_MULTIPLIER = 0.20F;
    public static float DEFAULT_CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER = 0.22F;
    // Tamanhos de passo de distância para partículas (menores = mais densas).
    public static double DEFAULT_MUSCLE_VISUAL_DUST_DISTANCE_STEP = 0.02;
    /**
     * Steps must stay above zero. A line gets ceil(length / step) + 1 particles, so a 2.0-block
     * ray at 0.04 gives 51.
     */
    public static double DEFAULT_RAY_VISUAL_DUST_DISTANCE_STEP = 0.04;
    public static double DEFAULT_CIRCLE_VISUAL_DUST_DISTANCE_STEP = 0.04;

    /**
     * Projectile path. The result is never empty. Regions come in order of ray entry with
     * duplicates removed, or as a single nearest region when no box is entered.
     */
    public static List<BodyRegion> detectBodyRegions(class_1309 victim, class_243 projStartWorld, class_243 projEndWorld, @Nullable class_1309 owner) {
        // Resolve configuração pelo jogador vítima ou usa padrões.
        PlayerRayConfig cfg = null;
        // Per-player config is looked up for player victims, by the victim's UUID, as on the melee
        // path. Other victims use the static defaults.
        if (victim instanceof class_1657 op) {
            cfg = OWOIntegration.PLAYER_RAY_CONFIG.get(op.method_5667());
        }
        double playerYOffset = DEFAULT_PLAYER_Y_OFFSET;
        double attackerYOffset = DEFAULT_ATTACKER_Y_OFFSET;
        double xRandomnessDegrees = DEFAULT_X_RANDOMNESS_DEGREES;
        double yRandomnessDegrees = DEFAULT_Y_RANDOMNESS_DEGREES;
        double xRandomness = DEFAULT_X_RANDOMNESS;
        double yRandomness = DEFAULT_Y_RANDOMNESS;
        double zRandomness = DEFAULT_Z_RANDOMNESS;
        double sphereRadius = DEFAULT_SPHERE_RADIUS;
        double minOriginChestFraction = DEFAULT_MIN_ORIGIN_CHEST_FRACTION;
        double hitposMinFraction = DEFAULT_HITPOS_MIN_FRACTION;
        double hitboxWidthScale = DEFAULT_HITBOX_WIDTH_SCALE;
        double rayLengthMultiplier = DEFAULT_RAY_VISUAL_LENGTH_MULTIPLIER;
            double rayVisualMaxDistance = DEFAULT_RAY_VISUAL_MAX_DISTANCE;
        double rayEndDetectionCap = DEFAULT_RAY_END_DETECTION_CAP;
        double projectileMagnetism = DEFAULT_PROJECTILE_MAGNETISM;
        double torsoCenterFraction = DEFAULT_TORSO_CENTER_FRACTION;
        float muscleVisualDustScaleMultiplier = DEFAULT_MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER;
        float rayVisualDustScaleMultiplier = DEFAULT_RAY_VISUAL_DUST_SCALE_MULTIPLIER;
        float circleVisualDustScaleMultiplier = DEFAULT_CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER;
        double muscleVisualDustDistanceStep = DEFAULT_MUSCLE_VISUAL_DUST_DISTANCE_STEP;
        double rayVisualDustDistanceStep = DEFAULT_RAY_VISUAL_DUST_DISTANCE_STEP;
        double circleVisualDustDistanceStep = DEFAULT_CIRCLE_VISUAL_DUST_DISTANCE_STEP;
        if (cfg != null) {
            // If a getter throws partway through, values read before it are kept and the rest stay
            // at the defaults.
            try {
                playerYOffset = cfg.playerYOffset();
                attackerYOffset = cfg.attackerYOffset();
                xRandomnessDegrees = cfg.xRandomnessDegrees();
                yRandomnessDegrees = cfg.yRandomnessDegrees();
                xRandomness = cfg.xRandomness();
                yRandomness = cfg.yRandomness();
                zRandomness = cfg.zRandomness();
                sphereRadius = cfg.sphereRadius();
                minOriginChestFraction = cfg.minOriginChestFraction();
                hitposMinFraction = cfg.hitposMinFraction();
                hitboxWidthScale = cfg.hitboxWidthScale();
                rayLengthMultiplier = cfg.rayLengthMultiplier();
                rayVisualMaxDistance = cfg.rayVisualMaxDistance();
                rayEndDetectionCap = cfg.rayEndDetectionCap();
                projectileMagnetism = cfg.projectileMagnetism();
                torsoCenterFraction = cfg.torsoCenterFraction();
                muscleVisualDustScaleMultiplier = cfg.muscleVisualDustScaleMultiplier();
                rayVisualDustScaleMultiplier = cfg.rayVisualDustScaleMultiplier();
                circleVisualDustScaleMultiplier = cfg.circleVisualDustScaleMultiplier();
                muscleVisualDustDistanceStep = cfg.muscleVisualDustDistanceStep();
                rayVisualDustDistanceStep = cfg.rayVisualDustDistanceStep();
                circleVisualDustDistanceStep = cfg.circleVisualDustDistanceStep();
            } catch (Throwable t) { /* usa padrões se qualquer chamada de getter falhar */ }
        }
        // mantemos uma referência ao projEndWorld original para usos de
        // fallback/inspeção; a versão limpa evita dependência de mutação
        // in-place ao corrigir a direção do visual.
        final class_243 cleanProjEndWorld = projEndWorld;

        // Projéteis de entidades não-jogador são puxados em direção ao centro do torso.
        if (owner != null && !(owner instanceof class_1657)) {
            // projEndWorld is reassigned here, so everything below uses the magnetised end except
            // the clean ray and the fallback. With the default magnetism of 1.0, the segment is
            // turned straight at the torso centre while keeping its length.
            projEndWorld = shiftRayTowardsCenter(victim, projStartWorld, projEndWorld, projectileMagnetism, torsoCenterFraction);
        }

        class_238 bb = victim.method_5829();
        double feetY = bb.field_1322;
        double playerHeight = bb.method_17940();
        double halfWidth = bb.method_17939() / 2.0;
        double halfDepth = bb.method_17941() / 2.0;
        // Example: a box 0.6 wide gives halfWidth 0.3, and with scale 1.4 this becomes
        // scaledHalfWidth 0.42.
        double scaledHalfWidth = halfWidth * hitboxWidthScale;

    // The local frame's X/Z origin is the horizontal centre of the box at torso height, the same
    // point worldToLocal subtracts.
    class_243 torsoCenterWorld = getTorsoCenterWorld(victim, torsoCenterFraction);
    double originX = torsoCenterWorld.field_1352;
    double originZ = torsoCenterWorld.field_1350;

    // Precisamos girar do espaço local do jogador de volta ao mundo.
        double yawRad = Math.toRadians(victim.method_36454());
        // The same cos/sin pair is used for every world-to-local conversion in this call.
        // getRegionCenterWorldManual applies the inverse rotation.
        double cos = Math.cos(yawRad);
        double sin = Math.sin(yawRad);

    // Example: a height of 1.8 with a fraction of 0.55 gives CHEST_Y = 0.99 above the feet.
    double CHEST_Y = playerHeight * torsoCenterFraction;

        // -------------------------
        // Construir lista de candidatos em coordenadas locais (relativas ao torso),
        // uma vez por chamada.
        // -------------------------
    List<CandidateRegion> baseCandidates;
    // Only players with an entry in PLAYER_ANATOMY_MAP use their own rectangles. An entry holding
    // an empty list yields no candidates, so the result falls through to PECTORAL_R.
    if (victim instanceof class_1657 && PLAYER_ANATOMY_MAP.containsKey(victim.method_5667())) {
        List<AnatomyRectsC2SPayload.AnatomyRect> customRects = PLAYER_ANATOMY_MAP.get(victim.method_5667());
        
        // --- VISUAL DEBUG ---
        if (DEBUG_VISUALS) {
            // Outlines are drawn on every detection while DEBUG_VISUALS is on, before any
            // intersection is tested.
            spawnAnatomyOutlines(victim, customRects, hitboxWidthScale, muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
        }
        
        // --- REALTIME PROJECTION (Recalcula o 3D a cada hit) ---
        baseCandidates = projectRectsTo3D(victim, customRects, hitboxWidthScale);

    } else {
        // Default anatomy is six boxes of half-extent sphereRadius. With the example above (0.42
        // and r = 0.35), the left pectoral spans X -0.539 to 0.161 and Y 0.64 to 1.34.
        baseCandidates = new ArrayList<>();
        // Example: a depth of 0.6 gives zDeep = 0.3 × 0.35 = 0.105. Front boxes span Z [0, zDeep]
        // and back boxes [-zDeep, 0], so the two faces meet at Z = 0 and one ray can enter both.
        double zDeep = halfDepth * 0.35;
        baseCandidates.add(new CandidateRegion(BodyRegion.PECTORAL_L, -scaledHalfWidth*0.45 - sphereRadius, -scaledHalfWidth*0.45 + sphereRadius, CHEST_Y - sphereRadius, CHEST_Y + sphereRadius, 0.0, zDeep, Side.LEFT, Face.FRONT, VerticalBand.UPPER));
        baseCandidates.add(new CandidateRegion(BodyRegion.PECTORAL_R, scaledHalfWidth*0.45 - sphereRadius, scaledHalfWidth*0.45 + sphereRadius, CHEST_Y - sphereRadius, CHEST_Y + sphereRadius, 0.0, zDeep, Side.RIGHT, Face.FRONT, VerticalBand.UPPER));
        // Abdominal boxes sit lower and nearer the midline. With the example numbers they span Y
        // from 0.99 - 0.455 = 0.535 to 0.99 + 0.035 = 1.025.
        baseCandidates.add(new CandidateRegion(BodyRegion.ABDOMINAL_L, -scaledHalfWidth*0.30 - sphereRadius, -scaledHalfWidth*0.30 + sphereRadius, CHEST_Y - sphereRadius*1.3, CHEST_Y + sphereRadius*0.1, 0.0, zDeep, Side.LEFT, Face.FRONT, VerticalBand.LOWER));
        baseCandidates.add(new CandidateRegion(BodyRegion.ABDOMINAL_R, scaledHalfWidth*0.30 - sphereRadius, scaledHalfWidth*0.30 + sphereRadius, CHEST_Y - sphereRadius*1.3, CHEST_Y + sphereRadius*0.1, 0.0, zDeep, Side.RIGHT, Face.FRONT, VerticalBand.LOWER));
        baseCandidates.add(new CandidateRegion(BodyRegion.DORSAL_L, -scaledHalfWidth*0.45 - sphereRadius, -scaledHalfWidth*0.45 + sphereRadius, CHEST_Y - sphereRadius, CHEST_Y + sphereRadius, -zDeep, 0.0, Side.LEFT, Face.BACK, VerticalBand.UPPER));
        baseCandidates.add(new CandidateRegion(BodyRegion.DORSAL_R, scaledHalfWidth*0.45 - sphereRadius, scaledHalfWidth*0.45 + sphereRadius, CHEST_Y - sphereRadius, CHEST_Y + sphereRadius, -zDeep, 0.0, Side.RIGHT, Face.BACK, VerticalBand.UPPER));
    }

        // -------------------------
        // Direção do raio do segmento de projétil passado (mundo -> normalizado)
        // -------------------------
        class_243 rawDir = projEndWorld.method_1020(projStartWorld);
        // The segment length is taken before normalisation and is what allowedT scales.
        double segLength = rawDir.method_1033();
        // Direção do segmento limpo (sem magnetismo) para o raio visual
        class_243 cleanRawDir = cleanProjEndWorld.method_1020(projStartWorld);
        double cleanSegLength = cleanRawDir.method_1033();
    class_243 rayDirWorld;
    // A zero-length segment has no direction, so the ray is aimed from the start point at the
    // torso centre.
    if (segLength < 1e-9) {
        // Degenerado: aponta para o centro do torso.
        rayDirWorld = getTorsoCenterWorld(victim, torsoCenterFraction).method_1020(projStartWorld).method_1029();
    } else {
        rayDirWorld = rawDir.method_1029();
    }
    class_243 cleanDirWorld;
    if (cleanSegLength < 1e-9) {
        cleanDirWorld = getTorsoCenterWorld(victim, torsoCenterFraction).method_1020(projStartWorld).method_1029();
    } else {
        cleanDirWorld = cleanRawDir.method_1029();
    }

        // Converte origem e direção para o espaço local (Y=0 nos pés, +Z é frente do jogador)
        class_243 rayOriginLocal = worldToLocal(projStartWorld, originX, originZ, feetY, cos, sin);
        // Re-normalised after the rotation, so the slab parameter t below is measured in the same
        // units as the box coordinates.
        class_243 rayDirLocal = directionWorldToLocal(rayDirWorld, cos, sin).method_1029();

    // Caixa-limite: meias dimensões do AABB (largura escalada) multiplicadas
    // por rayEndDetectionCap.
    double capMaxX = (bb.method_17939() * hitboxWidthScale) / 2.0 * rayEndDetectionCap;
    double capMaxZ = (bb.method_17941() / 2.0) * rayEndDetectionCap;
    // allowedT below is the smaller of segLength × rayLengthMultiplier and rayVisualMaxDistance
    // (when that is > 0), then cut to capTBox unless DEBUG_DISABLE_CLAMPS is set. Example: a 3.0
    // segment × 2.0 = 6.0; if capTBox is 2.5, then 2.5.
    double capMaxY = playerHeight * rayEndDetectionCap;

    // Comprimento máximo do raio dentro da caixa-limite.
    double capTBox = computeCapTMax(rayOriginLocal, rayDirLocal, capMaxX, capMaxY, capMaxZ, rayVisualMaxDistance);

    // O limite de detecção deve ser o minimo seguro entre o tamanho original e o limite calculado nas AABB do player
    double allowedT = Math.min(segLength * rayLengthMultiplier, rayVisualMaxDistance > 0 ? rayVisualMaxDistance : Double.POSITIVE_INFINITY);
    // Se não estivermos no modo de debug de "clamps desativados", aplica o cap
    // para manter os comprimentos sãos.
    if (!DEBUG_DISABLE_CLAMPS) allowedT = Math.min(allowedT, capTBox);

    // Each hit records a region and its entry parameter. A region may appear more than once when
    // several boxes carry it.
    List<IntersectionHit> hits = new ArrayList<>();
    double slabEps = 1e-9; // Epsilon para raios paralelos ao slab

        // Para cada candidato, executar um teste de interseção de slab local e
        // guardar a distância de entrada.
        for (CandidateRegion cr : baseCandidates) {
            // Slab test: the ray's [tMin, tMax] interval is narrowed by each axis in turn. The box
            // is entered only if the interval stays non-empty.
            double tMin = Double.NEGATIVE_INFINITY;
            double tMax = Double.POSITIVE_INFINITY;

            // Limites da caixa do candidato no espaço local
            double[] minB = new double[]{cr.minX, cr.minY, cr.minZ};
            double[] maxB = new double[]{cr.maxX, cr.maxY, cr.maxZ};
            double[] ori = new double[]{rayOriginLocal.field_1352, rayOriginLocal.field_1351, rayOriginLocal.field_1350};
            double[] dir = new double[]{rayDirLocal.field_1352, rayDirLocal.field_1351, rayDirLocal.field_1350};

            boolean skip = false;
            for (int i = 0; i < 3; ++i) {
                // This axis has no usable direction component, so no division is done. An origin
                // inside the slab leaves the interval unchanged; an origin outside it means the
                // ray misses the box.
                if (Math.abs(dir[i]) < slabEps) {
                    // O raio é paralelo ao slab; se um valor estiver fora do slab, não há interseção
                    if (ori[i] < minB[i] || ori[i] > maxB[i]) {
                        skip = true;
                        break;
                    }
                } else {
                    double a = (minB[i] - ori[i]) / dir[i];
                    double b = (maxB[i] - ori[i]) / dir[i];
                    // min/max of a and b makes the result independent of the sign of the direction
                    // component.
                    tMin = Math.max(tMin, Math.min(a, b));
                    tMax = Math.min(tMax, Math.max(a, b));
                }
            }

            if (skip) continue;
            if (tMin > tMax) continue;
            // tMax ≤ 0 means the whole box lies behind the origin.
            if (tMax <= 0.0) continue; // A caixa está atrás do raio

            // Ponto de entrada (mínimo limitado a 0)
            double entry = Math.max(0.0, tMin);
            // entry is 0 when the origin is already inside the box. Boxes entered beyond allowedT
            // are dropped even if the ray would reach them later. The 1e-6 margin keeps a box that
            // starts exactly at the limit.
            if (entry <= allowedT + 1e-6) { // pequeno EPS para imprecisão numérica
                hits.add(new IntersectionHit(cr.region, entry));
            }
        }

    // Visuais de ambos os raios, controlados por DEBUG_VISUALS
        if (DEBUG_VISUALS && victim.method_73183() instanceof class_3218 sw) {
            // Everything in this block only spawns particles. It changes neither hits nor the
            // result, and any exception is swallowed.
            try {
            // Cores para ray visual: verde no início -> vermelho no fim
                double targetDist = allowedT > 0 ? allowedT : 4.0;

                // Origem local com jitter, usada apenas para o visual
                double jitterX = safeRandom(-xRandomness, xRandomness);
                double jitterY = safeRandom(-yRandomness, yRandomness);
                double jitterZ = safeRandom(-zRandomness, zRandomness);
                class_243 jitteredOriginLocal = new class_243(rayOriginLocal.field_1352 + jitterX, rayOriginLocal.field_1351 + playerYOffset + jitterY, rayOriginLocal.field_1350 + jitterZ);
                // The jittered local origin is taken back to world space with the inverse of
                // worldToLocal, so the green-to-red ray starts near the torso rather than at the
                // projectile.
                class_243 visualStartWorld = getRegionCenterWorldManual(victim, jitteredOriginLocal.field_1352, jitteredOriginLocal.field_1351, jitteredOriginLocal.field_1350);
                class_243 visualEndWorld = visualStartWorld.method_1019(rayDirWorld.method_1021(targetDist));
                spawnRayTraceVisual(sw, visualStartWorld, visualEndWorld, rayVisualDustDistanceStep, rayVisualDustScaleMultiplier, 0x00FF00, 0xFF0000); /* green->red for visual ray */

                // Clean ray (ProjStart -> cleanEnd) azul -> magenta
                    class_243 cleanEnd = projStartWorld.method_1019(cleanDirWorld.method_1021(targetDist));
                    spawnRayTraceVisual(sw, projStartWorld, cleanEnd, rayVisualDustDistanceStep, rayVisualDustScaleMultiplier, 0x0000FF, 0xFF00FF); /* blue->magenta for clean ray */

                // Circle visuals at entry/exit of the clean ray
                    // Compute entry/exit using the clean (unmagnetized) ray direction (cleanDirWorld)
                    class_243 cleanOriginLocal = worldToLocal(projStartWorld, originX, originZ, feetY, cos, sin);
                    class_243 cleanDirLocal = directionWorldToLocal(cleanDirWorld, cos, sin).method_1029();

                    // This returns {-1, -1} when the clean ray enters no candidate, which the >= 0
                    // checks below rely on.
                    double[] entryExit = computeEntryExitForRayLocal(cleanOriginLocal, cleanDirLocal, baseCandidates, capMaxX, capMaxY, capMaxZ);
                    double firstEntry = entryExit[0];
                    double lastExit = entryExit[1];

                    // Spawn size inputs (degrees)
                    double xRad = Math.toRadians(xRandomnessDegrees);
                    double yRad = Math.toRadians(yRandomnessDegrees);

                    if (firstEntry >= 0) {
                        class_243 firstPoint = projStartWorld.method_1019(cleanDirWorld.method_1021(firstEntry));
                        // Radius of the spread cone at that distance. Example: an entry at 2.0
                        // with 15° and 12° gives rx ≈ 0.536 and ry ≈ 0.425.
                        double rx = Math.abs(firstEntry) * Math.tan(xRad);
                        double ry = Math.abs(firstEntry) * Math.tan(yRad);
                        // preto
                        spawnRandomnessEllipse(sw, firstPoint, cleanDirWorld, rx, ry, 48, 0x000000, circleVisualDustDistanceStep, circleVisualDustScaleMultiplier);
                    }

                    if (lastExit >= 0) {
                        class_243 lastPoint = projStartWorld.method_1019(cleanDirWorld.method_1021(lastExit));
                        double rx = Math.abs(lastExit) * Math.tan(xRad);
                        double ry = Math.abs(lastExit) * Math.tan(yRad);
                        // branco
                        spawnRandomnessEllipse(sw, lastPoint, cleanDirWorld, rx, ry, 48, 0xFFFFFF, circleVisualDustDistanceStep, circleVisualDustScaleMultiplier);
                    }
            } catch (Throwable t) {
                // Erros visuais não devem quebrar a lógica de detecção.
            }
        }

        // Se houve interseções, as ordena e retorna regiões (mais cedo primeiro)
        if (!hits.isEmpty()) {
            // The earliest entry comes first, and because List.sort is stable, boxes with equal t
            // keep their candidate order.
            hits.sort(Comparator.comparingDouble(h -> h.t));
            List<BodyRegion> ordered = new ArrayList<>();
            for (IntersectionHit h : hits) {
                // Only the first (earliest) occurrence of a region is kept.
                if (!ordered.contains(h.region)) ordered.add(h.region);
            }
            return ordered;
        }

    // -------------------------
    // Fallback: nenhuma interseção encontrada — mapeia o ponto final limpo
    // passado para o candidato mais próximo.
    // -------------------------
    class_243 endLocal = worldToLocal(cleanProjEndWorld, originX, originZ, feetY, cos, sin);
    // An end point below playerHeight × hitposMinFraction (1.8 × 0.2 = 0.36 in the example) is
    // lifted by 1.0 so it maps to the torso rather than the lowest box. The end point used is the
    // clean one, not the magnetised one.
    class_243 fallbackHitLocal = (endLocal.field_1351 < playerHeight * hitposMinFraction)
            ? new class_243(endLocal.field_1352, endLocal.field_1351 + 1.0 + playerYOffset, endLocal.field_1350)
            : new class_243(endLocal.field_1352, endLocal.field_1351 + playerYOffset, endLocal.field_1350);

        // Encontra o candidato mais próximo pelo centro
        CandidateRegion best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        // The nearest box centre by squared distance wins, and ties keep the earlier candidate.
        // With no candidates, best stays null.
        for (CandidateRegion cr : baseCandidates) {
            double dx = fallbackHitLocal.field_1352 - (cr.minX + cr.maxX) / 2.0;
            double dy = fallbackHitLocal.field_1351 - (cr.minY + cr.maxY) / 2.0;
            double dz = fallbackHitLocal.field_1350 - (cr.minZ + cr.maxZ) / 2.0;
            double distSq = dx*dx + dy*dy + dz*dz;
            if (distSq < bestScore) {
                bestScore = distSq;
                best = cr;
            }
        }

    // PECTORAL_R is returned only when there were no candidates at all.
    return Collections.singletonList((best != null) ? best.region : BodyRegion.PECTORAL_R);
}

    // Versão corpo-a-corpo: raio a partir dos olhos do atacante, com jitter de
    // posição e, para não-jogadores, desvio angular aleatório.
    public static List<BodyRegion> detectBodyRegions(class_1309 victim, class_243 hitPos, @Nullable class_1309 attacker) {
        // Melee path. Config here is keyed by the victim's UUID, as in the projectile overload.
        // The result is UNKNOWN when attacker is null; otherwise it is ordered regions or one
        // nearest region, never empty.
        PlayerRayConfig cfg = OWOIntegration.PLAYER_RAY_CONFIG.get(victim.method_5667());
        double playerYOffset = DEFAULT_PLAYER_Y_OFFSET;
        double attackerYOffset = DEFAULT_ATTACKER_Y_OFFSET;
        double xRandomnessDegrees = DEFAULT_X_RANDOMNESS_DEGREES;
        double yRandomnessDegrees = DEFAULT_Y_RANDOMNESS_DEGREES;
        double xRandomness = DEFAULT_X_RANDOMNESS;
        double yRandomness = DEFAULT_Y_RANDOMNESS;
        double zRandomness = DEFAULT_Z_RANDOMNESS;
        double sphereRadius = DEFAULT_SPHERE_RADIUS;
        double minOriginChestFraction = DEFAULT_MIN_ORIGIN_CHEST_FRACTION;
        double hitposMinFraction = DEFAULT_HITPOS_MIN_FRACTION;
        double hitboxWidthScale = DEFAULT_HITBOX_WIDTH_SCALE;
        double rayLengthMultiplier = DEFAULT_RAY_VISUAL_LENGTH_MULTIPLIER;
        double rayVisualMaxDistance = DEFAULT_RAY_VISUAL_MAX_DISTANCE;
        double rayEndDetectionCap = DEFAULT_RAY_END_DETECTION_CAP;
        double projectileMagnetism = DEFAULT_PROJECTILE_MAGNETISM;
        double torsoCenterFraction = DEFAULT_TORSO_CENTER_FRACTION;
        float muscleVisualDustScaleMultiplier = DEFAULT_MUSCLE_VISUAL_DUST_SCALE_MULTIPLIER;
        float rayVisualDustScaleMultiplier = DEFAULT_RAY_VISUAL_DUST_SCALE_MULTIPLIER;
        float circleVisualDustScaleMultiplier = DEFAULT_CIRCLE_VISUAL_DUST_SCALE_MULTIPLIER;
        double muscleVisualDustDistanceStep = DEFAULT_MUSCLE_VISUAL_DUST_DISTANCE_STEP;
        double rayVisualDustDistanceStep = DEFAULT_RAY_VISUAL_DUST_DISTANCE_STEP;
        double circleVisualDustDistanceStep = DEFAULT_CIRCLE_VISUAL_DUST_DISTANCE_STEP;
        if (cfg != null) {
            // As above, values read before a failing getter are kept.
            try {
                playerYOffset = cfg.playerYOffset();
                attackerYOffset = cfg.attackerYOffset();
                xRandomnessDegrees = cfg.xRandomnessDegrees();
                yRandomnessDegrees = cfg.yRandomnessDegrees();
                xRandomness = cfg.xRandomness();
                yRandomness = cfg.yRandomness();
                zRandomness = cfg.zRandomness();
                sphereRadius = cfg.sphereRadius();
                minOriginChestFraction = cfg.minOriginChestFraction();
                hitposMinFraction = cfg.hitposMinFraction();
                hitboxWidthScale = cfg.hitboxWidthScale();
                rayLengthMultiplier = cfg.rayLengthMultiplier();
                rayVisualMaxDistance = cfg.rayVisualMaxDistance();
                rayEndDetectionCap = cfg.rayEndDetectionCap();
                projectileMagnetism = cfg.projectileMagnetism();
                torsoCenterFraction = cfg.torsoCenterFraction();
                muscleVisualDustScaleMultiplier = cfg.muscleVisualDustScaleMultiplier();
                rayVisualDustScaleMultiplier = cfg.rayVisualDustScaleMultiplier();
                circleVisualDustScaleMultiplier = cfg.circleVisualDustScaleMultiplier();
                muscleVisualDustDistanceStep = cfg.muscleVisualDustDistanceStep();
                rayVisualDustDistanceStep = cfg.rayVisualDustDistanceStep();
                circleVisualDustDistanceStep = cfg.circleVisualDustDistanceStep();
            } catch (Throwable t) { /* fallback para padrões se getters estiverem ausentes */ }
        }
        // Inicializa anatomia com a mesma lógica do bloco principal acima
    class_238 bb = victim.method_5829();
    double feetY = bb.field_1322;
    double playerHeight = bb.method_17940();
    double halfWidth = bb.method_17939() / 2.0;
    double halfDepth = bb.method_17941() / 2.0;
    double scaledHalfWidth = halfWidth * hitboxWidthScale;

        class_243 torsoCenterWorld = getTorsoCenterWorld(victim, torsoCenterFraction);
        double originX = torsoCenterWorld.field_1352;
        double originZ = torsoCenterWorld.field_1350;
        double yawRad = Math.toRadians(victim.method_36454());
        double cos = Math.cos(yawRad);
        double sin = Math.sin(yawRad);
        double CHEST_Y = playerHeight * torsoCenterFraction;

        List<CandidateRegion> baseCandidates;
        // Same candidate rules as the projectile path. An empty rectangle list leads to PECTORAL_R
        // in the fallback.
        if (victim instanceof class_1657 && PLAYER_ANATOMY_MAP.containsKey(victim.method_5667())) {
            List<AnatomyRectsC2SPayload.AnatomyRect> customRects = PLAYER_ANATOMY_MAP.get(victim.method_5667());
            if (DEBUG_VISUALS) {
                spawnAnatomyOutlines(victim, customRects, hitboxWidthScale, muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
            }
            // Sempre reprojeta melee com hitboxWidthScale inflado
            baseCandidates = projectRectsTo3D(victim, customRects, hitboxWidthScale);
        } else {
            // Loga uso do mapa padrão em hit melee
            OWOIntegration.LOGGER.info("[BRD] Using DEFAULT hardcoded anatomy");
            // The info line above is written on every melee detection for a victim without
            // rectangles.
            baseCandidates = new ArrayList<>();
            double r = sphereRadius;
            double zDeep = halfDepth * 0.35;
            baseCandidates.add(new CandidateRegion(BodyRegion.PECTORAL_L, -scaledHalfWidth * 0.45 - r, -scaledHalfWidth * 0.45 + r, CHEST_Y - r, CHEST_Y + r, 0.0, zDeep, Side.LEFT, Face.FRONT, VerticalBand.UPPER));
            baseCandidates.add(new CandidateRegion(BodyRegion.PECTORAL_R, scaledHalfWidth * 0.45 - r, scaledHalfWidth * 0.45 + r, CHEST_Y - r, CHEST_Y + r, 0.0, zDeep, Side.RIGHT, Face.FRONT, VerticalBand.UPPER));
            baseCandidates.add(new CandidateRegion(BodyRegion.ABDOMINAL_L, -scaledHalfWidth * 0.30 - r, -scaledHalfWidth * 0.30 + r, CHEST_Y - r*1.3, CHEST_Y + r*0.1, 0.0, zDeep, Side.LEFT, Face.FRONT, VerticalBand.LOWER));
            baseCandidates.add(new CandidateRegion(BodyRegion.ABDOMINAL_R, scaledHalfWidth * 0.30 - r, scaledHalfWidth * 0.30 + r, CHEST_Y - r*1.3, CHEST_Y + r*0.1, 0.0, zDeep, Side.RIGHT, Face.FRONT, VerticalBand.LOWER));
            baseCandidates.add(new CandidateRegion(BodyRegion.DORSAL_L, -scaledHalfWidth * 0.45 - r, -scaledHalfWidth * 0.45 + r, CHEST_Y - r, CHEST_Y + r, -zDeep, 0.0, Side.LEFT, Face.BACK, VerticalBand.UPPER));
            baseCandidates.add(new CandidateRegion(BodyRegion.DORSAL_R, scaledHalfWidth * 0.45 - r, scaledHalfWidth * 0.45 + r, CHEST_Y - r, CHEST_Y + r, -zDeep, 0.0, Side.RIGHT, Face.BACK, VerticalBand.UPPER));
        }

        // Candidates are built before this check, so outlines and the default-anatomy log still
        // happen for hits without an attacker.
        if (attacker == null) return Collections.singletonList(BodyRegion.UNKNOWN);

        // Use the centralized torso center (same used by projectiles) for
        // consistent alignment across melee and ranged detection.
        // Compute origin/dir depending on attacker type
        class_243 rayOriginWorld;
        class_243 rayDirWorld;
        class_243 cleanDirWorld = null;
        boolean attackerIsPlayer = (attacker instanceof class_1657);
        if (attackerIsPlayer) {
            // Player attackers cast from their eye height plus attackerYOffset, along their own
            // method_5720() vector. No angular spread is added.
            rayOriginWorld = attacker.method_5836(1.0f).method_1031(0.0, attackerYOffset, 0.0);
            rayDirWorld = attacker.method_5720().method_1029();
            cleanDirWorld = rayDirWorld;
        } else {
            class_243 attackerEye = attacker.method_5836(1.0f);
            // When method_5836 gives null, the origin falls back to the centre of the attacker's
            // box.
            rayOriginWorld = (attackerEye != null) ? attackerEye.method_1031(0.0, attackerYOffset, 0.0) : attacker.method_5829().method_1005();
            class_243 toVictim = torsoCenterWorld.method_1020(rayOriginWorld).method_1029();
            // yaw and pitch are recovered from the unit vector. asin needs its Y component within
            // [-1, 1], which the normalisation above provides.
            double yaw = Math.atan2(toVictim.field_1350, toVictim.field_1352);
            double pitch = Math.asin(toVictim.field_1351);
            // Amostragem uniforme num disco: offsets de yaw/pitch escalados pelos
            // graus de aleatoriedade configurados, aplicados em torno da direção
            // para o alvo.
            double r = Math.sqrt(ThreadLocalRandom.current().nextDouble());
            double theta = ThreadLocalRandom.current().nextDouble(0.0, 2.0 * Math.PI);
            // The disc becomes an ellipse: at most ±15° of yaw and ±12° of pitch with the
            // defaults.
            double yawDegOffset = r * Math.cos(theta) * xRandomnessDegrees;
            double pitchDegOffset = r * Math.sin(theta) * yRandomnessDegrees;
            double spreadYaw = Math.toRadians(yawDegOffset);
            double spreadPitch = Math.toRadians(pitchDegOffset);
            // Construir direção do raio a partir da direção alvo base (yaw+pitch)
            // mais a divergência do erro.
            rayDirWorld = new class_243(Math.cos(yaw + spreadYaw) * Math.cos(pitch + spreadPitch), Math.sin(pitch + spreadPitch), Math.sin(yaw + spreadYaw) * Math.cos(pitch + spreadPitch)).method_1029();
            // mantemos cleanDirWorld como direção para apontar ao alvo (não a direção jitterada)
            cleanDirWorld = toVictim;
        }

        // Converte origem do mundo para local
        class_243 rayOriginLocalBase = worldToLocal(rayOriginWorld, originX, originZ, feetY, cos, sin);

        // Jitter de posição da origem
        double jitterX = safeRandom(-xRandomness, xRandomness);
        double jitterY = safeRandom(-yRandomness, yRandomness);
        double jitterZ = safeRandom(-zRandomness, zRandomness);
        // Jitter and playerYOffset are added after the origin is converted to local space, so
        // their axes follow the victim's rotation.
        class_243 rayOriginLocal = new class_243(rayOriginLocalBase.field_1352 + jitterX, rayOriginLocalBase.field_1351 + playerYOffset + jitterY, rayOriginLocalBase.field_1350 + jitterZ);

    // Se a origem local estiver abaixo do mínimo da fração do tórax, a
    // empurramos para cima e sinalizamos esse estado.
    double minOriginLocalY = CHEST_Y * minOriginChestFraction;
    // The floor is CHEST_Y × minOriginChestFraction, e.g. 0.99 × 0.30 = 0.297 above the feet.
    boolean originClamped = false;
    if (rayOriginLocal.field_1351 < minOriginLocalY) {
        rayOriginLocal = new class_243(rayOriginLocal.field_1352, minOriginLocalY, rayOriginLocal.field_1350);
        originClamped = true;
    }
        // Direção também convertida para espaço local
        class_243 rayDirLocal = directionWorldToLocal(rayDirWorld, cos, sin).method_1029();

    // Se a origem foi clampada para cima, re-derivar a direção de detecção
    // para que ela aponte para o centro do tórax do alvo.
    // Apenas para ataques não-player.
    if (!attackerIsPlayer && originClamped) {
        // Only non-player rays are re-aimed at the torso after being lifted. A lifted player ray
        // keeps its look direction.
        try {
            class_243 adjustedWorldOrigin = getRegionCenterWorldManual(victim, rayOriginLocal.field_1352, rayOriginLocal.field_1351, rayOriginLocal.field_1350);
            class_243 recomputedToVictim = torsoCenterWorld.method_1020(adjustedWorldOrigin);
            // A lifted origin that coincides with the torso centre gives no direction, so the
            // previous vectors are kept.
            if (recomputedToVictim.method_1033() > 1e-9) {
                rayDirWorld = normalizeSafe(recomputedToVictim);
                rayDirLocal = directionWorldToLocal(rayDirWorld, cos, sin).method_1029();
            }
        } catch (Throwable t) {
            // Se isso falhar inesperadamente, mantenha os vectors originais.
        }
    }

     // Origem limpa: origem local sem jitter
      class_243 cleanOriginLocal = new class_243(
          rayOriginLocalBase.field_1352,
          rayOriginLocalBase.field_1351 + playerYOffset,
          rayOriginLocalBase.field_1350
      );
    // Aplica o mesmo mínimo clampado para a origem limpa para torná-la
    // consistente com o raio resolvido.
    if (cleanOriginLocal.field_1351 < minOriginLocalY) cleanOriginLocal = new class_243(cleanOriginLocal.field_1352, minOriginLocalY, cleanOriginLocal.field_1350);
    // For players the clean direction equals the ray direction. For non-players it is the unspread
    // direction to the torso.
    class_243 cleanDirLocal = (cleanDirWorld != null) ? directionWorldToLocal(cleanDirWorld, cos, sin).method_1029() : rayDirLocal;

    // This is the same cap box as the projectile path, e.g. X ±0.504, Z ±0.36, Y up to 2.16.
    double capMaxX = (bb.method_17939() * hitboxWidthScale) / 2.0 * rayEndDetectionCap;
    double capMaxZ = (bb.method_17941() / 2.0) * rayEndDetectionCap;
    double capMaxY = playerHeight * rayEndDetectionCap;

    // Limite para melee — usa o mesmo helper que o caminho de projétil.
    double capTBox = computeCapTMax(rayOriginLocal, rayDirLocal, capMaxX, capMaxY, capMaxZ, rayVisualMaxDistance);

    // Para ataques corpo-a-corpo começamos com o cap calculado e
    // multiplicamos pelo multiplicador de comprimento configurado, limitado
    // pela distância visual máxima.
    double allowedT = capTBox;
    // Melee scales the cap-box exit distance, not a segment length. Example: capTBox 1.2 × 2.0 =
    // 2.4, which stays under 64. A ray that misses the cap box gives 0, leaving only boxes that
    // already contain the origin.
    allowedT = Math.min(allowedT * rayLengthMultiplier, rayVisualMaxDistance > 0 ? rayVisualMaxDistance : Double.POSITIVE_INFINITY);
    // With clamps disabled the limit is rayVisualMaxDistance, or unbounded when that is ≤ 0.
    if (DEBUG_DISABLE_CLAMPS) allowedT = (rayVisualMaxDistance > 0) ? rayVisualMaxDistance : Double.POSITIVE_INFINITY;

    // Cópia dos candidatos base
    List<CandidateRegion> candidates = new ArrayList<>(baseCandidates);

        List<IntersectionHit> hits = new ArrayList<>();
        // The parallel threshold here is 1e-6, larger than the 1e-9 used elsewhere.
        double slabEpsMelee = 1e-6;
        for (CandidateRegion cr : candidates) {
            double tMin = Double.NEGATIVE_INFINITY;
            double tMax = Double.POSITIVE_INFINITY;
        double[] minB = new double[]{cr.minX, cr.minY, cr.minZ};
        double[] maxB = new double[]{cr.maxX, cr.maxY, cr.maxZ};
        double[] ori = new double[]{rayOriginLocal.field_1352, rayOriginLocal.field_1351, rayOriginLocal.field_1350};
        double[] dir = new double[]{rayDirLocal.field_1352, rayDirLocal.field_1351, rayDirLocal.field_1350};
        boolean skip = false;
        // When clamps are disabled for debugging, inflate the candidate box to make
        // melee detection more forgiving (catches near-misses).
        if (DEBUG_DISABLE_CLAMPS) {
            // minB and maxB are fresh arrays for each candidate, so the inflation never
            // accumulates across candidates or calls. MELEE_BOX_INFLATE defaults to 0.
            minB[0] -= MELEE_BOX_INFLATE; maxB[0] += MELEE_BOX_INFLATE;
            minB[1] -= MELEE_BOX_INFLATE; maxB[1] += MELEE_BOX_INFLATE;
            minB[2] -= MELEE_BOX_INFLATE; maxB[2] += MELEE_BOX_INFLATE;
        }
            for (int i = 0; i < 3; ++i) {
                if (Math.abs(dir[i]) < slabEpsMelee) {
                    // If parallel and the origin is within the slab bounds, this
                    // axis imposes no constraint. If outside, the box is missed,
                    // unless clamps are disabled: then the direction is nudged
                    // to a tiny non-zero value and the slab is evaluated.
                    if (ori[i] < minB[i] || ori[i] > maxB[i]) {
                        if (DEBUG_DISABLE_CLAMPS) {
                            // The sign of the tiny component is kept, and an exact zero becomes
                            // +1e-6. For example, an origin 0.1 outside the slab then meets it
                            // only at t = 1e5. dir is rebuilt for each candidate, so the nudge
                            // does not carry over.
                            dir[i] = Math.copySign(slabEpsMelee, dir[i] == 0 ? 1.0 : dir[i]);
                        } else {
                        skip = true;
                        break;
                        }
                    } else {
                        // An origin inside the slab on a parallel axis skips the division below.
                        continue;
                    }
                }
            double a = (minB[i] - ori[i]) / dir[i];
            double b = (maxB[i] - ori[i]) / dir[i];
            double lo = Math.min(a, b);
            double hi = Math.max(a, b);
            tMin = Math.max(tMin, lo);
            tMax = Math.min(tMax, hi);
            // Stops as soon as the interval is empty, without testing the remaining axes.
            if (tMin > tMax) { skip = true; break; }
            }
            if (skip) continue;
        if (tMin > tMax) continue;
        if (tMax <= 0) continue;
        double entry = Math.max(0.0, tMin);
        if (entry <= allowedT + 1e-6) {
            hits.add(new IntersectionHit(cr.region, entry));
        }
        }

    // Debug (melee): visuals for both rays gated by DEBUG_VISUALS
    if (DEBUG_VISUALS && victim.method_73183() instanceof class_3218 sw) {
            try {
                // A length of 4.0 is drawn when the allowed length is not positive.
                double targetDist = allowedT;
                if (targetDist <= 0) targetDist = 4.0;
                        // Renderiza raio real (jitterado, verde->vermelho)
                class_243 visualStartWorld = getRegionCenterWorldManual(victim, rayOriginLocal.field_1352, rayOriginLocal.field_1351, rayOriginLocal.field_1350);
                        // A zero direction makes both endpoints equal, so spawnRayTraceVisual
                        // draws nothing.
                        class_243 dirWorldNorm = (rayDirWorld != null && rayDirWorld.method_1033() > 1e-6) ? rayDirWorld.method_1029() : new class_243(0, 0, 0);
                        class_243 visualEndWorld = visualStartWorld.method_1019(dirWorldNorm.method_1021(targetDist));
                        spawnRayTraceVisual(sw, visualStartWorld, visualEndWorld, rayVisualDustDistanceStep, rayVisualDustScaleMultiplier, 0x00FF00, 0xFF0000); /* REAL RAY AFTER JITTER: green->red */
                // Renderiza raio limpo (sem jitter) azul->magenta
                class_243 cleanStartWorld = getRegionCenterWorldManual(victim, cleanOriginLocal.field_1352, cleanOriginLocal.field_1351, cleanOriginLocal.field_1350);
                    // The clean direction is converted back from local to world so it matches the
                    // clean origin drawn just above.
                    class_243 cleanDirWorldVisual = (cleanDirLocal != null && cleanDirLocal.method_1033() > 1e-6) ? directionLocalToWorld(cleanDirLocal, cos, sin) : dirWorldNorm;
                        class_243 cleanEnd = cleanStartWorld.method_1019(cleanDirWorldVisual.method_1021(targetDist));
                        spawnRayTraceVisual(sw, cleanStartWorld, cleanEnd, rayVisualDustDistanceStep, rayVisualDustScaleMultiplier, 0x0000FF, 0xFF00FF); /* CLEAN RAY: blue->magenta */

                    // Círculos de random spread em entry/exit do ray limpo
                    double[] entryExit = computeEntryExitForRayLocal(cleanOriginLocal, cleanDirLocal, baseCandidates, capMaxX, capMaxY, capMaxZ);
                // Returns {-1, -1} when no candidate is entered.
                double firstEntry = entryExit[0];
                double lastExit = entryExit[1];
                double xRad = Math.toRadians(xRandomnessDegrees);
                double yRad = Math.toRadians(yRandomnessDegrees);
                if (firstEntry >= 0) {
                    class_243 firstPoint = cleanStartWorld.method_1019(cleanDirWorldVisual.method_1021(firstEntry));
                    double rx = Math.abs(firstEntry) * Math.tan(xRad);
                    double ry = Math.abs(firstEntry) * Math.tan(yRad);
                    spawnRandomnessEllipse(sw, firstPoint, cleanDirWorldVisual, rx, ry, 40, 0x000000, circleVisualDustDistanceStep, circleVisualDustScaleMultiplier);
                }
                if (lastExit >= 0) {
                    class_243 lastPoint = cleanStartWorld.method_1019(cleanDirWorldVisual.method_1021(lastExit));
                    double rx = Math.abs(lastExit) * Math.tan(xRad);
                    double ry = Math.abs(lastExit) * Math.tan(yRad);
                    spawnRandomnessEllipse(sw, lastPoint, cleanDirWorldVisual, rx, ry, 40, 0xFFFFFF, circleVisualDustDistanceStep, circleVisualDustScaleMultiplier);
                }
            } catch (Throwable t) {
                // Erros visuais não devem quebrar a lógica de detecção.
            }
        }

        if (!hits.isEmpty()) {
            hits.sort(Comparator.comparingDouble(h -> h.t));
            List<BodyRegion> ordered = new ArrayList<>();
            for (IntersectionHit h : hits) if (!ordered.contains(h.region)) ordered.add(h.region);
            return ordered;
        }
        // fallback: map hitPos to nearest candidate
        class_243 fallbackHitLocal; // Local
        // A hit position is mapped like the projectile end, with the same +1.0 lift below the
        // hitposMinFraction height.
        if (hitPos != null) {
            class_243 rawLocal = worldToLocal(hitPos, originX, originZ, feetY, cos, sin);
            if (rawLocal.field_1351 < playerHeight * hitposMinFraction) {
                fallbackHitLocal = new class_243(rawLocal.field_1352, rawLocal.field_1351 + 1.0 + playerYOffset, rawLocal.field_1350);
            } else {
                fallbackHitLocal = new class_243(rawLocal.field_1352, rawLocal.field_1351 + playerYOffset, rawLocal.field_1350);
            }
        } else {
            // Without a hit position, the jittered and floor-clamped ray origin is used as the
            // fallback point.
            fallbackHitLocal = rayOriginLocal;
        }

        CandidateRegion best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (CandidateRegion cr : baseCandidates) {
            double cx = (cr.minX + cr.maxX) / 2.0;
            double cy = (cr.minY + cr.maxY) / 2.0;
            double cz = (cr.minZ + cr.maxZ) / 2.0;
            double dx = fallbackHitLocal.field_1352 - cx;
            double dy = fallbackHitLocal.field_1351 - cy;
            double dz = fallbackHitLocal.field_1350 - cz;
            double distSq = dx*dx + dy*dy + dz*dz;
            if (distSq < bestScore) { bestScore = distSq; best = cr; }
        }
        // PECTORAL_R is used only when there are no candidates.
        BodyRegion chosen = (best != null) ? best.region : BodyRegion.PECTORAL_R;
        return Collections.singletonList(chosen);
    }

    // Helper: inclina o fim do projétil em direção ao centro real do torso, mantendo o comprimento
    private static class_243 shiftRayTowardsCenter(class_1309 victim, class_243 start, class_243 end, double factor, double torsoCenterFraction) {
        // Keeps the segment length and only turns its direction toward the torso centre. factor
        // blends the two unit directions and the blend is re-normalised, so 0.5 gives roughly the
        // bisecting direction.
        class_243 centerPos = getTorsoCenterWorld(victim, torsoCenterFraction);
        class_243 originalVec = end.method_1020(start);
        double length = originalVec.method_1033();

        // A segment this short has no direction to bend, so it is returned unchanged.
        if (length < 1.0E-6) return end;

        class_243 originalDirNorm = originalVec.method_1029();
        class_243 toCenterNorm = centerPos.method_1020(start).method_1029();

        // 0.0 = direção original, 1.0 = direto ao centro do torso
        class_243 biasedDir = originalDirNorm.method_35590(toCenterNorm, factor).method_1029();

        return start.method_1019(biasedDir.method_1021(length));
    }

    private static class_243 normalizeSafe(class_243 v) { return v.method_1029(); }

    // Computa entrada (primeira) e saída (última) para um raio no espaço LOCAL
    // Usa a lista de candidatos fornecida (já construída para esta detecção)
    private static double[] computeEntryExitForRayLocal(class_243 originLocal, class_243 dirLocal, List<CandidateRegion> candidates, double extUsedX, double extUsedY, double extUsedZ) {
        // The result covers the span from the earliest entry to the latest exit over all entered
        // boxes, with entry clamped to 0. Gaps between boxes fall inside that span. With no box
        // entered, the result is {-1, -1}.
        double slabEps = 1e-9;
        double firstEntry = Double.POSITIVE_INFINITY;
        double lastExit = Double.NEGATIVE_INFINITY;
        boolean any = false;

        for (CandidateRegion cr : candidates) {
            double tMin = Double.NEGATIVE_INFINITY;
            double tMax = Double.POSITIVE_INFINITY;
            double[] minB = new double[]{cr.minX, cr.minY, cr.minZ};
            double[] maxB = new double[]{cr.maxX, cr.maxY, cr.maxZ};
            double[] ori = new double[]{originLocal.field_1352, originLocal.field_1351, originLocal.field_1350};
            double[] dir = new double[]{dirLocal.field_1352, dirLocal.field_1351, dirLocal.field_1350};
            boolean skip = false;
            for (int i = 0; i < 3; ++i) {
                if (Math.abs(dir[i]) < slabEps) {
                    if (ori[i] < minB[i] || ori[i] > maxB[i]) { skip = true; break; }
                } else {
                    double a = (minB[i] - ori[i]) / dir[i];
                    double b = (maxB[i] - ori[i]) / dir[i];
                    tMin = Math.max(tMin, Math.min(a, b));
                    tMax = Math.min(tMax, Math.max(a, b));
                    if (tMin > tMax) { skip = true; break; }
                }
            }
            if (skip) continue;
            // considere apenas interseções à frente da origem do raio (t > 0)
            if (tMax <= 0) continue;
            double entry = Math.max(0.0, tMin);
            double exit = tMax;
            any = true;
            if (entry < firstEntry) firstEntry = entry;
            if (exit > lastExit) lastExit = exit;
        }
        if (!any) return new double[]{-1.0, -1.0};
        return new double[]{firstEntry, lastExit};
    }

    // Spawna uma elipse representando o desvio angular máximo em um plano ortogonal ao ray
    private static void spawnRandomnessEllipse(class_3218 sw, class_243 center, class_243 dir, double radiusX, double radiusY, int segments, int colorHex, double circleVisualDustDistanceStep, float circleVisualDustScaleMultiplier) {
        // Both radii near zero would draw every particle at the centre, so nothing is drawn.
        if (radiusX <= 1e-6 && radiusY <= 1e-6) return;
    class_243 n = dir.method_1029();
    class_243 worldUp = new class_243(0, 1, 0);
        // Builds two axes perpendicular to dir. When dir is vertical the cross product with world
        // up is zero, so X and then Z are tried instead.
        class_243 right = worldUp.method_1036(n);
        if (right.method_1033() < 1e-9) {
            right = new class_243(1, 0, 0).method_1036(n);
            if (right.method_1033() < 1e-9) right = new class_243(0, 0, 1).method_1036(n);
        }
        right = right.method_1029();
        class_243 up = n.method_1036(right).method_1029();
        // Heurística de perímetro (aprox. Ramanujan)
        double approximateCircumference = Math.PI * (3 * (radiusX + radiusY) - Math.sqrt((3 * radiusX + radiusY) * (radiusX + 3 * radiusY)));
        // Example: a circumference of 3.0 at a 0.04 step gives 75 points. There are at least
        // max(4, segments) points, and the step must be positive.
        int stepsByCircumference = (int) Math.ceil(Math.max(4, approximateCircumference / circleVisualDustDistanceStep));
    int steps = Math.max(Math.max(4, segments), stepsByCircumference);
        class_2390 dust = new class_2390(colorHex, circleVisualDustScaleMultiplier);
        for (int i = 0; i < steps; ++i) {
            double theta = 2.0 * Math.PI * i / steps;
            double hx = Math.cos(theta) * radiusX;
            double hy = Math.sin(theta) * radiusY;
            class_243 p = center.method_1019(right.method_1021(hx)).method_1019(up.method_1021(hy));
            sw.method_65096(dust, p.field_1352, p.field_1351, p.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Horizontal centre of the box, placed at feet + height × fraction, e.g. feet + 1.8 × 0.55 =
     * feet + 0.99.
     */
    private static class_243 getTorsoCenterWorld(class_1309 victim, double chestFraction) {
        class_238 bb = victim.method_5829();
        double chestY = bb.field_1322 + (bb.method_17940() * chestFraction);
        return new class_243(bb.method_1005().field_1352, chestY, bb.method_1005().field_1350);
    }

    /**
     * Returns how far along the ray it is until the ray leaves the cap box, which spans X [-maxX,
     * maxX], Y [0, maxY] and Z [-maxZ, maxZ]. The result is 0 when the box is missed or lies
     * behind the origin, and it is capped at rayVisualMaxDistance when that is > 0.
     */
    private static double computeCapTMax(class_243 originLocal, class_243 dirLocal, double maxX, double maxY, double maxZ, double rayVisualMaxDistance) {
        if (DEBUG_DISABLE_CLAMPS) {
            return (rayVisualMaxDistance > 0) ? rayVisualMaxDistance : Double.POSITIVE_INFINITY;
        }
        double[] minB = new double[]{-maxX, 0.0, -maxZ};
        double[] maxB = new double[]{maxX, maxY, maxZ};
        double[] ori = new double[]{originLocal.field_1352, originLocal.field_1351, originLocal.field_1350};
        double[] dir = new double[]{dirLocal.field_1352, dirLocal.field_1351, dirLocal.field_1350};
        double tMin = Double.NEGATIVE_INFINITY;
        double tMax = Double.POSITIVE_INFINITY;
        final double EPS = 1e-9;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(dir[i]) < EPS) {
                if (ori[i] < minB[i] || ori[i] > maxB[i]) {
                    // On a parallel axis, an origin outside the slab can never enter the box.
                    return 0.0;
                }
                // `else` — origin within slab for this axis. Treat this axis as
                // "no constraint" and do not update tMin/tMax.
            } else {
                double a = (minB[i] - ori[i]) / dir[i];
                double b = (maxB[i] - ori[i]) / dir[i];
                double lo = Math.min(a, b);
                double hi = Math.max(a, b);
                tMin = Math.max(tMin, lo);
                tMax = Math.min(tMax, hi);
                if (tMin > tMax) {
                    return 0.0; // no intersection
                }
            }
        }
        // The exit (tMax) is used rather than the entry, so an origin inside the box still gets
        // its full in-box length.
        double result = tMax;
        if (result < 0) return 0.0;
        if (rayVisualMaxDistance > 0 && result > rayVisualMaxDistance) result = rayVisualMaxDistance;
        return result;
    }

    /**
     * Rectangles are in a 16 × 32 texture grid. U maps across the scaled width and V maps down
     * from the top of the box. Example: width 0.84 and height 1.8 with a rect at x 4, w 8, y 8, h
     * 12 gives X -0.21 to 0.21 and Y 0.675 to 1.35.
     */
    private static List<CandidateRegion> projectRectsTo3D(class_1309 victim, List<AnatomyRectsC2SPayload.AnatomyRect> rects, double hitboxWidthScale) {
        List<CandidateRegion> candidates = new ArrayList<>();
        class_238 bb = victim.method_5829();
        double width = bb.method_17939() * hitboxWidthScale;
        double height = bb.method_17940();
        double depth = bb.method_17941();

        double halfWidth = width / 2.0;
        double halfDepth = depth / 2.0;

        double texW = 16.0;
        double texH = 32.0;

    for (AnatomyRectsC2SPayload.AnatomyRect r : rects) {
            // u vai de 0 (direita) a 16 (esquerda); inverter u para localx
            double x1 = halfWidth - (r.x() / texW) * width;
            double x2 = halfWidth - ((r.x() + r.width()) / texW) * width;
            
            // V grows downward, so v = 0 lands at the top of the box.
            double y1 = height * (1.0 - (r.y() / texH));
            double y2 = height * (1.0 - ((r.y() + r.height()) / texH));
            double minX = Math.min(x1, x2), maxX = Math.max(x1, x2);
            double minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
            // Espessura da caixa: frente em Z >= 0, costas em Z <= 0
            double minZ, maxZ, zSkin = halfDepth * 0.4;
            // Example: a depth of 0.6 gives zSkin = 0.3 × 0.4 = 0.12. Front rectangles span Z [0,
            // 0.12] and back ones [-0.12, 0].
            if (r.isFront()) { minZ = 0.0; maxZ = zSkin; }
            else { minZ = -zSkin; maxZ = 0.0; }
        // Regiões de braço são deslocadas para fora, para o lado em que estão.
        if (r.region().name().contains("ARM")) {
            // Regions whose name contains "ARM" move a quarter of the scaled width (0.21 in the
            // example) toward their own side. A box centred exactly on X = 0 moves to -X.
            double armOffset = ((minX + maxX) / 2.0 > 0) ? 0.25 * width : -(0.25 * width);
            minX += armOffset;
            maxX += armOffset;
        }
           Side side;
        // A centre at exactly X = 0 counts as RIGHT.
        if (((minX+maxX)/2.0) < 0) side = Side.LEFT; else side = Side.RIGHT;
        Face face = r.isFront() ? Face.FRONT : Face.BACK;
        // Every projected rectangle is marked UPPER.
        candidates.add(new CandidateRegion(r.region(), minX, maxX, minY, maxY, minZ, maxZ, side, face, VerticalBand.UPPER));
    }
        return candidates;
    }

    // Rotaciona e traduz para renderização de partícula
    private static class_243 getRegionCenterWorldManual(class_1309 entity, double lx, double ly, double lz) {
        // Inverse of worldToLocal: rotates by yaw, then adds the box's horizontal centre and its
        // feet Y.
        double yawRad = Math.toRadians(entity.method_36454());
        double cos = Math.cos(yawRad);
        double sin = Math.sin(yawRad);
        double wx = lx * cos - lz * sin;
        double wz = lx * sin + lz * cos;
        class_243 origin = entity.method_5829().method_1005();
        return new class_243(origin.field_1352 + wx, entity.method_5829().field_1322 + ly, origin.field_1350 + wz);
    }

    // Converte uma posição global para o espaço local (origem no torso, Y a partir dos pés)
    private static class_243 worldToLocal(class_243 world, double originX, double originZ, double feetY, double cosYaw, double sinYaw) {
        // Subtracts the torso origin, then rotates by -yaw. Y is only shifted to the feet, never
        // rotated.
        double dx = world.field_1352 - originX;
        double dz = world.field_1350 - originZ;
        double localX = dx * cosYaw + dz * sinYaw;
        double localZ = dz * cosYaw - dx * sinYaw;
        double localY = world.field_1351 - feetY;
        return new class_243(localX, localY, localZ);
    }

    // Converte uma direção vetorial ao local alinhada
    private static class_243 directionWorldToLocal(class_243 dirWorld, double cosYaw, double sinYaw) {
        // Same rotation as worldToLocal without the translation, so lengths are preserved.
        double localX = dirWorld.field_1352 * cosYaw + dirWorld.field_1350 * sinYaw;
        double localZ = dirWorld.field_1350 * cosYaw - dirWorld.field_1352 * sinYaw;
        double localY = dirWorld.field_1351;
        return new class_243(localX, localY, localZ);
    }

    // Converte uma direção vetorial ao world alinhada (use direção)
    private static class_243 directionLocalToWorld(class_243 dirLocal, double cosYaw, double sinYaw) {
        // Inverse of directionWorldToLocal.
        double worldX = dirLocal.field_1352 * cosYaw - dirLocal.field_1350 * sinYaw;
        double worldZ = dirLocal.field_1352 * sinYaw + dirLocal.field_1350 * cosYaw;
        return new class_243(worldX, dirLocal.field_1351, worldZ);
    }

    // Ponto frontal na altura do centro do torso, rotacionado com o yaw do jogador.
    public static class_243 getRegionCenterWorld(class_1309 player, BodyRegion region, double hitboxWidthScale, double torsoCenterFraction) {
        // Gives the local point X = 0, Y = CHEST_Y, Z = 0.6 × halfDepth. For a box 1.8 tall and
        // 0.6 deep that is (0, 0.99, 0.18).
        class_238 bb = player.method_5829();
        double playerHeight = bb.method_17940();
        double halfWidth = (bb.method_17939() * hitboxWidthScale) / 2.0;
        double halfDepth = bb.method_17941() / 2.0;
        double CHEST_Y = playerHeight * torsoCenterFraction;
        double FRONT_Z = halfDepth * 0.6;
        return getRegionCenterWorldManual(player, 0, CHEST_Y, FRONT_Z);
    }

    // Partículas de contorno ao redor de cada retângulo de anatomia
    public static void spawnAnatomyOutlines(class_1309 victim, List<AnatomyRectsC2SPayload.AnatomyRect> rects, double hitboxWidthScale, double muscleVisualDustDistanceStep, float muscleVisualDustScaleMultiplier) {
        // Draws only when method_73183() is a class_3218; otherwise nothing happens.
        if (victim.method_73183() instanceof class_3218 sw) {
            class_238 bb = victim.method_5829();
            double width = bb.method_17939() * hitboxWidthScale;
            double height = bb.method_17940();
            double halfWidth = width / 2.0;
            
            double texW = 16.0;
            double texH = 32.0;

            for (AnatomyRectsC2SPayload.AnatomyRect r : rects) {
                // Mesma projeção usada na detecção
                double x1 = halfWidth - (r.x() / texW) * width;
                double x2 = halfWidth - ((r.x() + r.width()) / texW) * width;
                double y1 = height * (1.0 - (r.y() / texH));
                double y2 = height * (1.0 - ((r.y() + r.height()) / texH));

                // Z de muscle: contorno no plano
                double zCenter = 0.0;
                // The skin plane sits at 0.45 of the half depth, e.g. ±0.135 for a depth of 0.6.
                double zSkin = r.isFront() ? (bb.method_17941() / 2.0) * 0.45 : -((bb.method_17941() / 2.0) * 0.45);

                // Contorno no plano da pele, ligado ao plano central
                class_243 sTL = new class_243(x1, y1, zSkin);
                class_243 sTR = new class_243(x2, y1, zSkin);
                class_243 sBL = new class_243(x1, y2, zSkin);
                class_243 sBR = new class_243(x2, y2, zSkin);
                // Each rectangle draws 12 lines: a frame on the skin plane, four connectors, and a
                // frame on Z = 0.
                drawMuscleParticleLine(sw, victim, sTL, sTR, r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, sTR, sBR, r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, sBR, sBL, r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, sBL, sTL, r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, sTL, new class_243(x1, y1, zCenter), r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, sTR, new class_243(x2, y1, zCenter), r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, sBL, new class_243(x1, y2, zCenter), r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, sBR, new class_243(x2, y2, zCenter), r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);

                // Contorno no plano Z=0
                class_243 cTL = new class_243(x1, y1, zCenter);
                class_243 cTR = new class_243(x2, y1, zCenter);
                class_243 cBL = new class_243(x1, y2, zCenter);
                class_243 cBR = new class_243(x2, y2, zCenter);
                drawMuscleParticleLine(sw, victim, cTL, cTR, r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, cTR, cBR, r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, cBR, cBL, r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
                drawMuscleParticleLine(sw, victim, cBL, cTL, r.isFront(), muscleVisualDustDistanceStep, muscleVisualDustScaleMultiplier);
            }
        }
    }

    // Linha de músculo: ciano = frente, laranja = costas
    private static void drawMuscleParticleLine(class_3218 sw, class_1309 victim, class_243 start, class_243 end, boolean isFront, double muscleVisualDustDistanceStep, float muscleVisualDustScaleMultiplier) {
        double distance = start.method_1022(end);
        // The points are spaced about muscleVisualDustDistanceStep apart along the segment.
        int steps = (int) Math.ceil(distance / muscleVisualDustDistanceStep);
        
        int cyan = 0x00FBFF; 
        int orange = 0xFF9D00; 

        class_2390 dust = isFront ? 
                new class_2390(cyan, muscleVisualDustScaleMultiplier) : 
                new class_2390(orange, muscleVisualDustScaleMultiplier);

        // The loop is inclusive, so both endpoints get a particle: steps + 1 in all.
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double lx = start.field_1352 + (end.field_1352 - start.field_1352) * t;
            double ly = start.field_1351 + (end.field_1351 - start.field_1351) * t;
            double lz = start.field_1350 + (end.field_1350 - start.field_1350) * t;

            class_243 worldPos = getRegionCenterWorldManual(victim, lx, ly, lz);
            sw.method_65096(dust, worldPos.field_1352, worldPos.field_1351, worldPos.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    // Partículas de dust ao longo de um segmento global — debug visuals
    // Sobrecarga com cores padrão verde -> vermelho
    public static void spawnRayTraceVisual(class_3218 world, class_243 start, class_243 end, double rayVisualDustDistanceStep, float rayVisualDustScaleMultiplier) {
        spawnRayTraceVisual(world, start, end, rayVisualDustDistanceStep, rayVisualDustScaleMultiplier, 0x00FF00, 0xFF0000);
    }

    // Visual particle trail from start->end (inclusive), with the color
    // interpolated from startColorHex to endColorHex. The trail is discretized by `rayVisualDustDistanceStep`.
    public static void spawnRayTraceVisual(class_3218 world, class_243 start, class_243 end, double rayVisualDustDistanceStep, float rayVisualDustScaleMultiplier, int startColorHex, int endColorHex) {
        double distance = start.method_1022(end);
        // A zero-length segment draws nothing.
        if (distance <= 0.0) return;
        // The step must be positive. At least one step guarantees the start and end particles.
        int steps = (int) Math.ceil(distance / rayVisualDustDistanceStep);
        if (steps <= 0) steps = 1;
        // Calcular componentes RGB
        int sR = (startColorHex >> 16) & 0xFF;
        int sG = (startColorHex >> 8) & 0xFF;
        int sB = startColorHex & 0xFF;
        int eR = (endColorHex >> 16) & 0xFF;
        int eG = (endColorHex >> 8) & 0xFF;
        int eB = endColorHex & 0xFF;

        for (int i = 0; i <= steps; i++) {
            float t = (float) i / (float) steps;
            // Interpolar linearmente cada canal
            int r = Math.round(sR + (eR - sR) * t);
            int g = Math.round(sG + (eG - sG) * t);
            int b = Math.round(sB + (eB - sB) * t);
            int colorHex = (r << 16) | (g << 8) | b;
            class_2390 rayDust = new class_2390(colorHex, rayVisualDustScaleMultiplier);
            double x = start.field_1352 + (end.field_1352 - start.field_1352) * t;
            double y = start.field_1351 + (end.field_1351 - start.field_1351) * t;
            double z = start.field_1350 + (end.field_1350 - start.field_1350) * t;
            world.method_65096(rayDust, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static String vecToStringNullable(@Nullable class_243 v) {
        // Two decimals per component; a null vector prints as the text "null".
        return (v == null) ? "null" : String.format("(%.2f, %.2f, %.2f)", v.field_1352, v.field_1351, v.field_1350);
    }

    // --- Estruturas: construções internas de candidato — contidas neste arquivo ---

    private enum Side { LEFT, RIGHT }
    private enum Face { FRONT, BACK, EITHER }
    private enum VerticalBand { UPPER, LOWER }

    // Coordenadas de CandidateRegion ficam no espaço local (relativo ao torso, Y a partir dos pés).
    private static final class CandidateRegion {
        /**
         * Box bounds in local space. Every constructor call in this file passes min ≤ max on each
         * axis.
         */
        final BodyRegion region;
        final double minX, maxX, minY, maxY, minZ, maxZ;
        final Side side;
        final Face face;
        final VerticalBand band;

        CandidateRegion(BodyRegion region, double minX, double maxX, double minY, double maxY, double minZ, double maxZ, Side side, Face face, VerticalBand band) {
            this.region = region;
            this.minX = minX;
            this.maxX = maxX;
            this.minY = minY;
            this.maxY = maxY;
            this.minZ = minZ;
            this.maxZ = maxZ;
            this.side = side;
            this.face = face;
            this.band = band;
        }
    }

    // hit é um par de região + t — usado para ordenar por distância
    private static final class IntersectionHit {
        final BodyRegion region;
        /**
         * The entry parameter along the unit local ray direction. Sorting by it orders regions by
         * how soon the ray enters them.
         */
        final double t;
        IntersectionHit(BodyRegion region, double t) {
            this.region = region;
            this.t = t;
        }
    }

    // safe random range helper: accepts bounds in any order and empty ranges
    private static double safeRandom(double a, double b) {
        // The bounds may come in either order. Equal bounds, e.g. a randomness of 0, return that
        // value, because nextDouble(min, max) requires min < max.
        double min = Math.min(a, b);
        double max = Math.max(a, b);
        if (min >= max) return min;  // no range → return fixed value
        return ThreadLocalRandom.current().nextDouble(min, max);
    }

    // Sobrecarga que não reordena os limites
    private static double safeRandom(double min, double max, boolean unused) {
        // The bounds are used as given. When min ≥ max, min is returned.
        if (min >= max) return min;
        return ThreadLocalRandom.current().nextDouble(min, max);
    }

}
