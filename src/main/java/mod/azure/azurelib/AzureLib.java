package mod.azure.azurelib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The library's shared handles. */
public final class AzureLib {

    /** The library's log; {@code warn} fills the {@code {}} placeholders from its arguments. */
    public static final Logger LOGGER = LoggerFactory.getLogger(AzureLib.class);

    /**
     * Holds only static handles; never instantiated.
     */
    private AzureLib() {
    }
}
