package net.garvedor.contest;

import java.util.Optional;
import java.util.UUID;

/** Maps an interaction-wheel entity target to the Pokemon UUID of a matching owned candidate. */
public final class WheelTargetResolver {
    public record Candidate(UUID entityId, UUID pokemonId, boolean owned) {}

    public static Optional<UUID> resolve(UUID wheelEntityId, Iterable<Candidate> candidates) {
        for (Candidate candidate : candidates) {
            if (candidate.owned() && wheelEntityId.equals(candidate.entityId())) return Optional.of(candidate.pokemonId());
        }
        return Optional.empty();
    }

    private WheelTargetResolver() {}
}
