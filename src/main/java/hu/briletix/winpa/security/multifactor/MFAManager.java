/*
 * Routes multi-factor requests to the registered provider that handles the configured method. The
 * method and the required flag come from configuration and are the same for every user, because
 * the user arguments are not consulted. Nothing in this class adds providers; the list is exposed
 * through its Lombok getter. Provider errors are rewrapped as AuthenticationServiceException, and
 * a scheduled task asks each provider to drop expired codes.
 */
package hu.briletix.winpa.security.multifactor;

import hu.briletix.winpa.model.UserModel;

import java.io.IOException;
import java.util.ArrayList;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.stereotype.Service;

@EnableScheduling
@Service
@Slf4j
public class MFAManager implements MFAManagerIntf {
    /**
     * Bound from the configured name; the default NONE makes every provider lookup fail.
     */
    @Value("${app.mfa.type:NONE}")
    MFAType mfaType;
    @Value("${app.mfa.required:false}")
    boolean mfaRequired;
    @Getter
    private final ArrayList<MFAProviderIntf> providers = new ArrayList<>();


    private MFAProviderIntf getProvider(MFAType forType) {
        if (mfaType.equals(MFAType.NONE ) ) throw new AuthenticationServiceException( "Multi-factor authentication not configured.");
        // Fails early when no registered provider handles the configured type, before the stream
        // search below.
        if (providers.isEmpty() || !supports(mfaType)) {
            throw new AuthenticationServiceException("Multi-factor authentication provider not found for type: ".concat(mfaType.toString()));
        }
        // If several providers match, the first in list order is used.
        return providers.stream()
                .filter(p -> p.supports(mfaType))
                .findFirst().orElseThrow(() -> new AuthenticationServiceException("Provider not found"));
    }

    private MFAProviderIntf getProvider(UserModel forUser) {
        return getProvider( getMfaType(forUser) );
    }

    @Override
    public boolean isMfaRequired( UserModel forUser ) {
        return mfaRequired;
    }

    @Override
    public MFAType getMfaType(UserModel forUser) {
        return mfaType;
    }

    @Override
    public String sendVerificationRequest(UserModel user) {
        try {
            MFAProviderIntf provider = getProvider(user);
            String result = provider.sendVerificationRequest(user);
            return result;
        } catch (Exception ex) {
            // Send failures are logged here before being rewrapped.
            log.error(ex.getMessage(), ex);
            throw new AuthenticationServiceException(ex.getMessage(), ex);
        }
    }

    @Override
    public boolean verify(UserModel user, String code) {
        try {
            MFAProviderIntf provider = getProvider(user);
            return provider.verify(user, code);
        } catch (Exception ex) {
            throw new AuthenticationServiceException(ex.getMessage(), ex);
        }
    }

    @Override
    @Scheduled(fixedRateString = "${mfa.code.expiration.check:PT300s}")
    public void cleanExpiredTokens() {
        providers.forEach(mfaProviderIntf -> {
            try {
                mfaProviderIntf.cleanExpiredTokens();
            } catch (IOException | ClassNotFoundException e) {
                log.error(e.getMessage(), e.getCause() );
                // Rethrowing skips the remaining providers for this run.
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public boolean supports(MFAType type) {
        return providers.stream().anyMatch(p -> p.supports(type));
    }
}
