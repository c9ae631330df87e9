<?xml version="1.0" encoding="UTF-8"?>
<!--
	International return receipt (tértivevény, CN 07): one page per /dtos/nemzetkoziTertivevenyDto.
	model is the franking row (ragszám already formatted), jegyzek the sender list the receipt goes
	back to.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:output method="xml" encoding="UTF-8"/>
	<xsl:param name="versionParam"/>

	<xsl:template match="/">
		<fo:root font-family="DejaVu Sans" font-size="10pt">
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4" page-width="210mm" page-height="297mm" margin="12mm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<xsl:for-each select="/dtos/*">
				<fo:page-sequence master-reference="A4">
					<fo:flow flow-name="xsl-region-body">
						<xsl:apply-templates select="." mode="page"/>
					</fo:flow>
				</fo:page-sequence>
			</xsl:for-each>
		</fo:root>
	</xsl:template>

	<xsl:template name="box">
		<xsl:param name="checked"/>
		<xsl:param name="label"/>
		<fo:block>
			<xsl:choose>
				<xsl:when test="$checked = 'true'">&#x2612; </xsl:when>
				<xsl:otherwise>&#x2610; </xsl:otherwise>
			</xsl:choose>
			<xsl:value-of select="$label"/>
		</fo:block>
	</xsl:template>

	<!-- a partner's address lines -->
	<xsl:template match="partnerModel">
		<fo:block font-weight="bold"><xsl:value-of select="nev"/></fo:block>
		<fo:block>
			<xsl:value-of select="kozelebbiCim"/>
			<xsl:for-each select="kozteruletJelleg | hazszam | epulet | lepcsohaz | emelet | ajto">
				<xsl:value-of select="concat(' ', .)"/>
			</xsl:for-each>
		</fo:block>
		<xsl:if test="postafiok"><fo:block>Pf. <xsl:value-of select="postafiok"/></fo:block></xsl:if>
		<fo:block><xsl:value-of select="concat(irsz, ' ', telepules)"/></fo:block>
		<fo:block font-weight="bold"><xsl:value-of select="orszagIsoKod"/></fo:block>
	</xsl:template>

	<xsl:template match="*" mode="page">
		<xsl:variable name="m" select="model"/>
		<fo:block font-size="14pt" font-weight="bold">Tértivevény – Avis de réception (CN 07)</fo:block>
		<fo:block space-after="4mm">Nemzetközi / International</fo:block>

		<fo:table table-layout="fixed" width="100%" border="0.5pt solid black" space-after="4mm">
			<fo:table-column column-width="50%"/>
			<fo:table-column column-width="50%"/>
			<fo:table-body>
				<fo:table-row>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold" space-after="1mm">Küldemény / Envoi</fo:block>
						<xsl:call-template name="box"><xsl:with-param name="checked" select="isLevel"/><xsl:with-param name="label" select="'Levél / Lettre'"/></xsl:call-template>
						<xsl:call-template name="box"><xsl:with-param name="checked" select="isCsomag"/><xsl:with-param name="label" select="'Csomag / Colis'"/></xsl:call-template>
						<xsl:call-template name="box"><xsl:with-param name="checked" select="isAjanlott"/><xsl:with-param name="label" select="'Ajánlott / Recommandé'"/></xsl:call-template>
						<xsl:call-template name="box"><xsl:with-param name="checked" select="isElsobbsegi"/><xsl:with-param name="label" select="'Elsőbbségi / Prioritaire'"/></xsl:call-template>
						<xsl:call-template name="box"><xsl:with-param name="checked" select="isErteknyilvanitas"/><xsl:with-param name="label" select="'Értéknyilvánítás / Valeur déclarée'"/></xsl:call-template>
						<xsl:call-template name="box"><xsl:with-param name="checked" select="isPostautalvany"/><xsl:with-param name="label" select="'Postautalvány / Mandat de poste'"/></xsl:call-template>
					</fo:table-cell>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold">Ragszám / N° de l’envoi</fo:block>
						<fo:block font-size="12pt" font-weight="bold" space-after="2mm"><xsl:value-of select="$m/ragszam"/></fo:block>
						<fo:block>Feladás dátuma / Date de dépôt: <xsl:value-of select="substring($m/frankingdate, 1, 10)"/></fo:block>
						<fo:block>Tömeg / Poids: <xsl:value-of select="$m/suly"/> g</fo:block>
						<xsl:if test="$m/erteknyilvanitas">
							<fo:block>Érték / Valeur: <xsl:value-of select="$m/erteknyilvanitas"/> Ft</fo:block>
						</xsl:if>
						<xsl:if test="$m/tvSajatJelzes">
							<fo:block>Saját jelzés: <xsl:value-of select="$m/tvSajatJelzes"/></fo:block>
						</xsl:if>
					</fo:table-cell>
				</fo:table-row>
				<fo:table-row>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold" space-after="1mm">Címzett / Destinataire</fo:block>
						<xsl:apply-templates select="$m/partnerModel"/>
					</fo:table-cell>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold" space-after="1mm">Visszaküldendő / À renvoyer à</fo:block>
						<fo:block font-weight="bold"><xsl:value-of select="jegyzek/feladoNev"/></fo:block>
						<fo:block><xsl:value-of select="jegyzek/feladoCim"/></fo:block>
						<fo:block><xsl:value-of select="concat(jegyzek/feladoIrsz, ' ', jegyzek/feladoTelepules)"/></fo:block>
						<fo:block font-weight="bold">HONGRIE – Magyarország</fo:block>
						<xsl:if test="jegyzek/ugyfelazonosito">
							<fo:block>Ügyfélazonosító: <xsl:value-of select="jegyzek/ugyfelazonosito"/></fo:block>
						</xsl:if>
					</fo:table-cell>
				</fo:table-row>
			</fo:table-body>
		</fo:table>

		<fo:block space-before="8mm">A fent megjelölt küldeményt kézbesítették / L’envoi mentionné ci-dessus a été dûment livré</fo:block>
		<fo:block space-before="10mm">Dátum / Date: ____________________</fo:block>
		<fo:block space-before="10mm">Átvevő aláírása / Signature du destinataire: ______________________________</fo:block>
	</xsl:template>
</xsl:stylesheet>
