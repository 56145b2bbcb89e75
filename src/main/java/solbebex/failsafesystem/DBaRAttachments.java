package solbebex.failsafesystem;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data Attachments used by this mod.
 *
 * Data Attachments are the NeoForge-managed way to attach arbitrary data to
 * Entities, BlockEntities, Chunks and the Level itself. The data is persisted inside
 * the save. See DBaRSafeguardData for how the data is modelled and serialised.
 *
 * Docs: https://docs.neoforged.net/docs/datastorage/attachments
 */
public final class DBaRAttachments {

    /**
     * The register that holds all this mod's attachment types.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "ultimafailsafesystem");

    /**
     * Per-chunk set of which block positions in that chunk have Safeguard enabled.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<DBaRSafeguardData>> SAFEGUARDED_POSITIONS =
            ATTACHMENT_TYPES.register("safeguarded_positions",
                    () -> AttachmentType.serializable(DBaRSafeguardData::new).build());

    /**
     * Static holder only, never instantiated. ATTACHMENT_TYPES must be registered on the mod event
     * bus before SAFEGUARDED_POSITIONS resolves. A chunk with no saved data gets a fresh, empty
     * DBaRSafeguardData from the factory on its first getData.
     */
    private DBaRAttachments() {
    }
}
