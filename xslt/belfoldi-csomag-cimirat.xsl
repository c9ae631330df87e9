<?xml version="1.0" encoding="UTF-8"?>
<!--
	Domestic parcel address label (belföldi csomag címirat): one page per /dtos/belfoldiCsomagDto.
	model is the franking row (its szolg holds the services' XML tag names), jegyzek the sender.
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

	<xsl:template name="row">
		<xsl:param name="label"/>
		<xsl:param name="value"/>
		<fo:table-row>
			<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="$label"/></fo:block></fo:table-cell>
			<fo:table-cell padding="1mm" border="0.5pt solid black"><fo:block><xsl:value-of select="$value"/></fo:block></fo:table-cell>
		</fo:table-row>
	</xsl:template>

	<xsl:template match="*" mode="page">
		<xsl:variable name="m" select="model"/>
		<xsl:variable name="p" select="model/partnerModel"/>
		<fo:block font-size="14pt" font-weight="bold" space-after="2mm">Belföldi csomag – címirat</fo:block>
		<fo:block font-size="12pt" font-weight="bold" text-align="center" space-after="4mm">Ragszám: <xsl:value-of select="$m/ragszam"/></fo:block>

		<fo:table table-layout="fixed" width="100%" border="0.5pt solid black" space-after="4mm">
			<fo:table-column column-width="50%"/>
			<fo:table-column column-width="50%"/>
			<fo:table-body>
				<fo:table-row>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold" space-after="1mm">Feladó</fo:block>
						<fo:block font-weight="bold"><xsl:value-of select="jegyzek/feladoNev"/></fo:block>
						<fo:block><xsl:value-of select="jegyzek/feladoCim"/></fo:block>
						<fo:block><xsl:value-of select="concat(jegyzek/feladoIrsz, ' ', jegyzek/feladoTelepules)"/></fo:block>
						<fo:block>Ügyfélazonosító: <xsl:value-of select="jegyzek/ugyfelazonosito"/></fo:block>
						<fo:block>Tel.: <xsl:value-of select="feladoTel"/></fo:block>
						<fo:block>E-mail: <xsl:value-of select="feladoEmail"/></fo:block>
						<fo:block>Számlaszám: <xsl:value-of select="feladoBankSzamlaszam"/></fo:block>
					</fo:table-cell>
					<fo:table-cell padding="2mm" border="0.5pt solid black">
						<fo:block font-weight="bold" space-after="1mm">Címzett</fo:block>
						<fo:block font-size="12pt" font-weight="bold"><xsl:value-of select="$p/nev"/></fo:block>
						<fo:block font-size="12pt">
							<xsl:value-of select="$p/kozelebbiCim"/>
							<xsl:for-each select="$p/kozteruletJelleg | $p/hazszam | $p/epulet | $p/lepcsohaz | $p/emelet | $p/ajto">
								<xsl:value-of select="concat(' ', .)"/>
							</xsl:for-each>
						</fo:block>
						<xsl:if test="$p/postafiok"><fo:block font-size="12pt">Pf. <xsl:value-of select="$p/postafiok"/></fo:block></xsl:if>
						<fo:block font-size="12pt" font-weight="bold"><xsl:value-of select="concat($p/irsz, ' ', $p/telepules)"/></fo:block>
						<fo:block>Tel.: <xsl:value-of select="$m/cimzettTelefon"/></fo:block>
						<fo:block>E-mail: <xsl:value-of select="$m/cimzettEmail"/></fo:block>
					</fo:table-cell>
				</fo:table-row>
			</fo:table-body>
		</fo:table>

		<fo:table table-layout="fixed" width="100%" border="0.5pt solid black">
			<fo:table-column column-width="40%"/>
			<fo:table-column column-width="60%"/>
			<fo:table-body>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Típus'"/><xsl:with-param name="value" select="$m/tipus"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Szolgáltatások'"/><xsl:with-param name="value" select="$m/szolg"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Kézbesítés módja'"/><xsl:with-param name="value" select="kezbesitesModja"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Időablak'"/><xsl:with-param name="value" select="idoAblak"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Őrzési idő (nap)'"/><xsl:with-param name="value" select="orzIdo"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Tömeg (g)'"/><xsl:with-param name="value" select="$m/suly"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Értéknyilvánítás (Ft)'"/><xsl:with-param name="value" select="$m/erteknyilvanitas"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Utánvét összege (Ft)'"/><xsl:with-param name="value" select="$m/utanvetertek"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Díj (Ft)'"/><xsl:with-param name="value" select="$m/calcedtote"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Feladás dátuma'"/><xsl:with-param name="value" select="substring($m/frankingdate, 1, 10)"/></xsl:call-template>
				<xsl:call-template name="row"><xsl:with-param name="label" select="'Költséghely'"/><xsl:with-param name="value" select="concat($m/departModel/kod, ' ', $m/departModel/nev)"/></xsl:call-template>
			</fo:table-body>
		</fo:table>
	</xsl:template>
</xsl:stylesheet>
